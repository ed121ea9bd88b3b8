/*
 * Category each APIPermissions entry belongs to: viewing data, or taking actions.
 */
package com.selrofen.enterprise.api.ui

enum class APIPermissionGroup {
    VIEW,
    ACTION;
}

/*
 * Maps each API permission to its string ID, its group, and the icon, title and description
 * resources used to show it. Three entries fall in VIEW and two in ACTION.
 */
package com.selrofen.enterprise.api.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.selrofen.enterprise.R

/**
 * Localized resources for API permissions.
 */
enum class APIPermissions
/**
 * id is the string key of the permission, separate from the enum name, such as view_contacts for
 * CONTACTS.
 */
constructor(val id: String, val group: APIPermissionGroup, @DrawableRes val iconRes: Int,
            @StringRes val titleRes: Int, @StringRes val descriptionRes: Int) {

    CONTACTS("view_contacts", APIPermissionGroup.VIEW, R.drawable.tab_contacts_selected,
            R.string.api_perm_title_contacts, R.string.api_perm_desc_contacts),

    CONVOS("view_convos", APIPermissionGroup.VIEW, R.drawable.tab_rooms_selected,
            R.string.api_perm_title_convos, R.string.api_perm_desc_convos),

    MESSAGES("view_messages", APIPermissionGroup.VIEW, R.drawable.ic_profile_message,
            R.string.api_perm_title_messages, R.string.api_perm_desc_messages),

    SEND_MESSAGES("send_messages", APIPermissionGroup.ACTION, R.drawable.tab_dms_selected,
            R.string.api_perm_title_send_messages, R.string.api_perm_desc_send_messages),

    START_CALLS("start_calls", APIPermissionGroup.ACTION, R.drawable.ic_call_white,
            R.string.api_perm_title_start_calls, R.string.api_perm_desc_start_calls)
}

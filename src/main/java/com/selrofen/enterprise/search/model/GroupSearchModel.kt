/*
 * Mutable holder for a group's name, expanded flag and size.
 */
package com.selrofen.enterprise.search.model

class GroupSearchModel(var groupName: String, var isExpanded: Boolean, var groupSize: Int)

/*
 * Declares string keys for Intent extras and fragment results, together with numeric constants for
 * expiration and markdown versions.
 */
package com.selrofen.enterprise.util

/**
 * Global keys for intent and fragment result passing
 */
const val INTENT_EXTRA_VGROUPID = "vGroupID"
const val INTENT_EXTRA_MESSAGE_ID = "messageID"
const val INTENT_EXTRA_USER_HASH = "userHash"
const val INTENT_EXTRA_SHARED_TEXT = "sharedText"
const val INTENT_EXTRA_SHARED_URI = "sharedUri"
const val INTENT_EXTRA_CURRENT_USERNAME = "currentUsername"
const val INTENT_EXTRA_SET_TERMINATION_DIALOG = "setTerminationDialog"
const val INTENT_EXTRA_APPAUTH_AUTH_INTENT = "authIntent"

const val INTENT_EXTRA_RETURN_CLASS = "returnClass"
const val INTENT_EXTRA_RETURN_BUNDLE = "returnBundle"

/**
 * The sender and the receiver of the move-item result must use these same keys. A key that does
 * not match finds nothing in the Bundle, so the reader gets null or its default.
 */
const val FRAGMENT_LISTENER_REQUEST_KEY_MOVE_ITEM = "moveItemRequestKey"
const val INTENT_EXTRA_MOVE_ITEM_UUID = "moveItemUUID"
const val INTENT_EXTRA_DESTINATION_FOLDER_UUID = "destinationFolderUUID"
const val INTENT_EXTRA_MOVE_ITEM_IS_FOLDER = "moveItemIsFolder"
const val INTENT_EXTRA_DESTINATION_FOLDER_PATH = "destinationFolderPath"
const val FRAGMENT_LISTENER_KEY_NEW_PARENT_FOLDER_UUID = "newParentUUID"
const val INTENT_EXTRA_LOWEST_SECURITY_LEVEL_LABEL = "lowestSecurityLevelLabel"

const val EXPIRATION_CUSTOM = -1L

const val MARKDOWN_VERSION_V1 = 1L

const val MARKDOWN_VERSION_V2 = 2L

/*
 * Groups one or more link metadata entries with optional image metadata.
 */
package com.selrofen.messaging

data class RichLinkInfo (val links: List<RichLinkMetaData>, val imageMeta: RichLinkImageMetaData?)

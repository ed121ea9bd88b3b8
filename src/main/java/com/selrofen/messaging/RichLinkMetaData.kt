/*
 * Carries the page fields for one link, each nullable and possibly absent.
 */
package com.selrofen.messaging

data class RichLinkMetaData(val url: String?, val ogTitle:  String?, val ogSiteName:  String?, val siteName:  String?, val ogDescription:  String?, val ogImage:  String?, val titleTag:  String?, val favIconUrl:  String?)

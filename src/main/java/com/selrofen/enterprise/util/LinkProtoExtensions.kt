/*
 * Display accessors that cap a link's title at 1000 characters and its description at 2000.
 */
package com.selrofen.enterprise.util

import com.selrofen.proto.LinkProto

val LinkProto.Link.displayTitle: String
    get() = pageTitle.take(n = 1000)

val LinkProto.Link.displayDescription: String
    get() = description.take(n = 2000)

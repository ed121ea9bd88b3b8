package com.selrofen.enterprise.api.modules

/**
 * The modules' conversation-repository listener: the shared callback adapter under the name they use.
 */
typealias ConvoUpdateListener = com.selrofen.util.ConvoRepositoryCallback

/*
 * Callback that receives the quick response chosen in the quick responses list.
 */
package com.selrofen.enterprise.chat

interface QuickResponsesClickListener {

  fun onQuickResponseClicked(quickResponse: QuickResponsesModel)

}

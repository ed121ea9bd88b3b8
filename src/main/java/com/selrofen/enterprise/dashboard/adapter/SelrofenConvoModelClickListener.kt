package com.selrofen.enterprise.dashboard.adapter

/**
 * Receives taps on a dashboard conversation row and on its call button.
 */
interface SelrofenConvoModelClickListener {
    fun onSelrofenConvoModelClicked(convo: SelrofenConvoModel)
    fun onSelrofenConvoModelLongClicked(convo: SelrofenConvoModel)
    fun onCallButtonClicked(convo: SelrofenConvoModel)
}

package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.view.ViewGroup
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter

/**
 * Creates the room history rows. The row's content is bound by [RoomHistoryAdapter] before this
 * delegate is reached, so binding here has nothing left to do.
 */
class RoomHistoryControlAdapter(
    adapter: DelegateRecyclerAdapter,
    private val context: Context,
    private val roomType: SelrofenConvo.RoomType
) : DelegateAdapter<RoomHistoryViewHolder, RoomHistoryControlModel>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): RoomHistoryViewHolder =
        RoomHistoryControlViewHolder(parent)

    override fun onBindViewHolder(holder: RoomHistoryViewHolder, item: RoomHistoryControlModel, payload: List<Any>) {
    }

    /**
     * A room history row: the container with the sender, date and control text.
     */
    class RoomHistoryControlViewHolder(parent: ViewGroup) :
        RoomHistoryViewHolder(parent, R.layout.layout_room_history_container)
}

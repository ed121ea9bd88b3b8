/*
 * Creates header row holders and copies the header model's title and subtitle into them on each
 * bind; payloads are ignored, so every bind sets both texts.
 */
package com.selrofen.enterprise.status

import android.view.ViewGroup
import com.selrofen.enterprise.adapters.DelegateAdapter

internal class UserStatusHeaderDelegateAdapter(adapter: UserStatusAdapter)
    : DelegateAdapter<UserStatusHeaderViewHolder, UserStatusHeaderModel>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): UserStatusHeaderViewHolder {
        return UserStatusHeaderViewHolder(parent)
    }

    override fun onBindViewHolder(holder: UserStatusHeaderViewHolder, item: UserStatusHeaderModel, payload: List<Any>) {
        holder.headerText.text = item.headerText
        holder.subtitleText.text = item.subtitleText
    }
}

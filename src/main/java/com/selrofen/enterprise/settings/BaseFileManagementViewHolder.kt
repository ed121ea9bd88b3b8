/*
 * Holds the views of one file-management row, looked up once when the holder is built so that
 * binds do not search the view tree. fileNameText and downloadButton are resolved from
 * com.selrofen.pro.R and the rest from this module's R, so the row layout must contain all of
 * these ids. Each subclass supplies contentView, which the adapter shows only in the completed
 * state.
 */
package com.selrofen.enterprise.settings

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.R

abstract class BaseFileManagementViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val convoNameText: TextView = itemView.findViewById(R.id.convoNameText)
    val userNameText: TextView = itemView.findViewById(R.id.userNameText)
    val messageDateText: TextView = itemView.findViewById(R.id.messageDateText)
    val messageTimeText: TextView = itemView.findViewById(R.id.messageTimeText)
    val fileNameText: TextView = itemView.findViewById(com.selrofen.pro.R.id.fileNameText)
    val fileSizeText: TextView = itemView.findViewById(R.id.fileSizeText)
    val downloadButton: ImageView = itemView.findViewById(com.selrofen.pro.R.id.downloadButton)
    val errorView: ImageView = itemView.findViewById(R.id.errorView)
    val loadingView: ProgressBar = itemView.findViewById(R.id.loadingView)
    val deleteButton: View = itemView.findViewById(R.id.deleteButton)
    val viewButton: View = itemView.findViewById(R.id.viewButton)

    abstract val contentView: View
}

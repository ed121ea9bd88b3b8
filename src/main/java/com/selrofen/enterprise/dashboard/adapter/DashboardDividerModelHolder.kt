/*
 * Plain holder around the inflated divider view, with no state of its own.
 */
package com.selrofen.enterprise.dashboard.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DashboardDividerModelHolder(layout: View) : RecyclerView.ViewHolder(layout)

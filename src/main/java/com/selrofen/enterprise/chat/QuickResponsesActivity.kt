/*
 * Shows the configured quick responses in a list and returns the one tapped to the caller as an
 * activity result. The adapter is built lazily with this activity as its click listener, attached
 * to the list in onCreate and refilled from SelrofenConfig on every onStart. A tap puts the
 * response text under RESULT_EXTRA_QUICK_RESPONSE, sets RESULT_OK and finishes.
 */
package com.selrofen.enterprise.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.lanbetro.config.SelrofenConfig
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.base.helpers.DividerItemDecoration
import com.selrofen.enterprise.helpers.SmoothScrollLinearLayoutManager
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.customviews.AdvancedRecyclerView

class QuickResponsesActivity : ValidSessionActivity(), QuickResponsesClickListener {

  companion object {
    /**
     * Extra key under which the chosen response's text is returned in the result Intent.
     */
    const val RESULT_EXTRA_QUICK_RESPONSE = "quickResponse"
  }

  private val adapter: QuickResponsesAdapter by lazy {
    QuickResponsesAdapter(this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_quick_responses)

    setSupportActionBar(findViewById(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    findViewById<AdvancedRecyclerView>(R.id.quickResponsesList)
      .run {
        adapter = this@QuickResponsesActivity.adapter
        layoutManager = SmoothScrollLinearLayoutManager(context, false)
        addItemDecoration(DividerItemDecoration(ViewUtil.getDrawable(context, R.drawable.list_divider)))
      }
  }

  override fun onStart() {
    super.onStart()
    // Reloaded on every start; the list is replaced, not appended to.
    adapter.clear()
    SelrofenConfig.INSTANCE.quickResponses
      .map { QuickResponsesModel(it) }
      .let { adapter.addAll(it) }
  }

  override fun onQuickResponseClicked(quickResponse: QuickResponsesModel) {
    val data = Intent()
    data.putExtra(RESULT_EXTRA_QUICK_RESPONSE, quickResponse.text)
    setResult(Activity.RESULT_OK, data)
    finish()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The up arrow acts like back; no result is set on this path, so the caller receives the
    // activity's default result.
    if (item.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

}

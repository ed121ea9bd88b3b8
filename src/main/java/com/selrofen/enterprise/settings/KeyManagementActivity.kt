/*
 * Shows the active session's key pairs in a vertical list, reloaded each time the activity starts.
 * onCreate attaches a KeyAdapter to the list. KeyAdapter sends every item to one delegate under
 * view type 100, which binds the key's identifier, fallback and expiration. onStart empties the
 * list, loads keys on the io scheduler and appends each one on the main thread as it arrives. The
 * subscription is added to activeUIBag.
 */
package com.selrofen.enterprise.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanbetro.selrofen.SelrofenKeyPair
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.customviews.SuppressedLinearLayoutManager
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.customviews.AdvancedRecyclerView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import timber.log.Timber

class KeyManagementActivity : ValidSessionActivity() {

    private class KeyViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
        val idText by lazy { itemView.findViewById<TextView>(R.id.idText) }
        val fallbackText by lazy { itemView.findViewById<TextView>(R.id.fallbackText) }
        val expirationText by lazy { itemView.findViewById<TextView>(R.id.expirationText) }
    }

    private class KeyPairDelegateAdapter(adapter: DelegateRecyclerAdapter) : DelegateAdapter<KeyViewHolder, SelrofenKeyPair>(adapter) {

        /**
         * Month-day with a 12-hour clock and an AM/PM marker, in the device's default locale.
         */
        private val dateFormat = SimpleDateFormat("MM-dd hh.mm.ssa", Locale.getDefault())

        override fun onCreateViewHolder(parent: ViewGroup): KeyViewHolder {
            return KeyViewHolder(parent.inflate(R.layout.item_selrofen_keypair))
        }

        override fun onBindViewHolder(holder: KeyViewHolder, item: SelrofenKeyPair, payload: List<Any>) {
            holder.idText.text = "${item.identifier}"
            holder.fallbackText.text = "${item.fallback}"
            // Expiration is in seconds, so 90 becomes 90000 ms before formatting; zero or negative
            // shows "Not Used".
            holder.expirationText.text = if (item.expiration > 0) dateFormat.format(TimeUnit.SECONDS.toMillis(item.expiration)) else "Not Used"

        }
    }

    private class KeyAdapter : DelegateRecyclerAdapter() {
        init {
            // The key 100 must equal what getViewType returns, or items have no delegate to bind
            // them.
            addAdapter(100, KeyPairDelegateAdapter(this))
        }

        override fun getViewType(item: Any) = 100
    }

    private lateinit var keyAdapter: KeyAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_key_management)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        keyAdapter = KeyAdapter()

        findViewById<AdvancedRecyclerView>(R.id.keyList).apply {
            adapter = keyAdapter
            layoutManager = SuppressedLinearLayoutManager(this@KeyManagementActivity, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow behaves the same as the back button.
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        // Without an active session it returns before clearing, so the list keeps whatever it
        // already shows.
        val selrofenSession = App.appContext.sessionManager.activeSession ?: return

        // Emptying first stops keys from being duplicated when onStart runs again after a stop.
        keyAdapter.clear()
        selrofenSession.keyPairRepository.getAllKeys()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Adding at the current count appends, so rows keep the order the repository
                    // emits them in.
                    keyAdapter.add(it, keyAdapter.itemCount)
                }, Timber::e)
                .disposeBy(activeUIBag)
    }
}

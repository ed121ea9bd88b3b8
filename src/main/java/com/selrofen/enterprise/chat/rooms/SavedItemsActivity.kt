/*
 * Hosts the saved items screen. showSavedItems starts this activity with the group ID under the
 * "vGroupID" extra, and onCreate passes all intent extras on as the fragment's arguments.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity

class SavedItemsActivity : ValidSessionActivity() {
    companion object {
        fun showSavedItems(context: Context, vGroupId: String) {
            val intent = Intent(context, SavedItemsActivity::class.java)
            intent.putExtra("vGroupID", vGroupId)
            context.startActivity(intent)
        }
    }
    override val useDefaultExitAnimation: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_saved_items)
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and replacing it here would discard that state.
        if (savedInstanceState == null) {
            val fragment = SavedItemsFragment()
            fragment.arguments = intent?.extras
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment, fragment.javaClass.simpleName)
                    .commit()
        }
    }
}

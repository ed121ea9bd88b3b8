/*
 * Shows SecureRoomInfoFragment for the room named by the vGroupID string extra, and closes at once
 * when that extra is missing or empty. Only that id is copied into the fragment's arguments, not
 * the other intent extras. A back press goes first to the fragment on top of the back stack, then
 * pops it, and falls back to default handling once the stack is empty.
 */
package com.selrofen.enterprise.convo.rooms

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.chat.rooms.SecureRoomInfoFragment

class SecureRoomInfoActivity : ValidSessionActivity() {
    override val enableSwipeBack = true
    override val useDefaultExitAnimation = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_secure_room_info)

        // validate vGroupID
        val vGroupID = intent.getStringExtra(BUNDLE_ARG_VGROUP_ID)
        // Null and empty both finish the activity, and the return skips fragment setup.
        if (TextUtils.isEmpty(vGroupID)) {
            finish()
            return
        }

        // create new fragment if needed
        if (savedInstanceState == null) {
            val roomInfoFragment: Fragment = SecureRoomInfoFragment()

            val bundle = Bundle()
            bundle.putString(BUNDLE_ARG_VGROUP_ID, vGroupID)
            roomInfoFragment.arguments = bundle

            supportFragmentManager.beginTransaction()
                .replace(R.id.secure_room_info_fragment_container, roomInfoFragment, SECURE_ROOM_INFO_FRAGMENT_TAG)
                .commit()
        }
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            val backStackEntry = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)
            // This finds the fragment only if it was added with a tag equal to the entry's name;
            // otherwise the entry is simply popped.
            val backFragment = supportFragmentManager.findFragmentByTag(backStackEntry.name)

            if (backFragment is BaseFragment) {
                if (backFragment.onBackPressed()) {
                    return
                }
            }
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val BUNDLE_ARG_VGROUP_ID = "vGroupID"
        private const val SECURE_ROOM_INFO_FRAGMENT_TAG = "SECURE_ROOM_INFO_FRAGMENT"
    }
}

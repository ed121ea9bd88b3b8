/*
 * Hosts the account screen as a single fragment inside the base starter activity's container and
 * paints that container with the theme's window background.
 */
package com.selrofen.enterprise.status

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragmentStarterActivity
import com.selrofen.enterprise.util.ViewUtil

class MyAccountActivity : BaseFragmentStarterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Give the fragment container the theme's window background
        this.findViewById<FrameLayout>(R.id.fragmentContainer)
                .setBackgroundResource(ViewUtil.getAttributeResID(this, R.attr.windowBackground))
    }

    /**
     * The extra bundle is not used; each call returns a new account fragment.
     */
    override fun createFragment(extra: Bundle?): Fragment {
        return MyAccountDialogFragment.newInstance()
    }
}

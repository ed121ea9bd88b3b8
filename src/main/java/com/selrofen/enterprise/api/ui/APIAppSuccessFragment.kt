/*
 * Shows the screen that appears once an outside app has been paired: this app's icon beside the
 * paired app's icon, a message naming both, and a button that opens the paired app. newInstance
 * puts the connection ID into the arguments, and BaseAPIFragment.onCreate resolves it into
 * apiConnection. onViewCreated then reads that connection to fill the views. The button hands the
 * connection to the hosting activity through Callback.
 */
package com.selrofen.enterprise.api.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.selrofen.enterprise.R
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection

class APIAppSuccessFragment : BaseAPIFragment() {

    private lateinit var callback: Callback

    interface Callback {
        fun onOpenAppClicked(app: SelrofenAPIConnection)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement Callback, and any other host fails at attach time, so
        // callback is always set before a click can reach it.
        if (context !is Callback) {
            throw IllegalArgumentException("Can only attach to a supported activity")
        }
        callback = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_api_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val appIconDrawable = ContextCompat.getDrawable(context, context.applicationInfo.icon)
        view.findViewById<ImageView>(R.id.selrofenAppIcon).setImageDrawable(appIconDrawable)
        // The paired app's icon arrives as bytes; if they cannot be decoded, decodeByteArray
        // returns null and the image view is left blank.
        val appIconBitmap = apiConnection.appInfo.appIcon.toByteArray().let {
            BitmapFactory.decodeByteArray(it, 0, it.size)
        }
        view.findViewById<ImageView>(R.id.pairedAppIcon).setImageBitmap(appIconBitmap)
        view.findViewById<TextView>(R.id.messageText).text = getString(R.string.api_new_app_paired_message,
                getString(R.string.app_name), apiConnection.appInfo.appName)
        view.findViewById<Button>(R.id.openAppButton).also {
            it.text = getString(R.string.api_button_open_app, apiConnection.appInfo.appName)
            it.setOnClickListener {
                callback.onOpenAppClicked(apiConnection)
            }
        }
    }

    companion object {
        fun newInstance(appPackageName: String): APIAppSuccessFragment {
            // The value is stored under the shared connection ID key, which
            // BaseAPIFragment.onCreate looks up as an established or pending connection.
            return APIAppSuccessFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putString(BaseAPIFragment.EXTRA_API_CONNECTION_ID, appPackageName)
                }
            }
        }
    }
}

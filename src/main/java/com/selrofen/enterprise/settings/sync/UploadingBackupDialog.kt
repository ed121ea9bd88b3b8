/*
 * Shows a dialog, full screen on phones, while a device backup uploads, and lets the user abort
 * the sync only through a confirmed back button. The host activity receives the abort through
 * Callback if it implements it.
 */
package com.selrofen.enterprise.settings.sync

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_uploading_device_backup.view.*

class UploadingBackupDialog : BaseDialogFragment() {

	interface Callback {
		fun onCancelSyncClicked()
	}

	override val useTabletDialogMinWidth = true
	override val useFullScreenOnPhone = true

	private var callback: Callback? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Blocks back-press and outside-touch dismissal, so the confirmation below is the only way
		// out of this dialog.
		isCancelable = false
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		if (context is Callback) callback = context
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.dialog_uploading_device_backup, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		requireView().backButton.setOnClickListener {
			// The confirmation is not cancelable; OK forwards to the host, and nothing here
			// dismisses this dialog itself.
			showAlertDialog(getString(R.string.dialog_button_cancel),
				getString(R.string.dialog_title_are_you_sure),
				false,
				getString(R.string.dialog_button_ok), { _, _ ->
					callback?.onCancelSyncClicked()
				}, getString(R.string.dialog_button_cancel))
		}

		requireView().descriptionTextView.text = getString(R.string.registration_message_device_sync_uploading_dialog_description, getString(R.string.app_name))
	}
}

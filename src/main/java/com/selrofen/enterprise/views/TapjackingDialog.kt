/*
 * Dialog fragment that warns about tapjacking with OK and Cancel buttons. Callers set the two
 * listener properties, and each button forwards its dialog and button index to them when tapped.
 */
package com.selrofen.enterprise.views

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.selrofen.enterprise.R

class TapjackingDialog : DialogFragment() {

    /**
     * Both default to no-ops. The builder's lambdas read these properties at click time, so a
     * listener assigned after creation still applies. They are not saved in any Bundle, so a
     * recreated fragment reverts to the no-ops.
     */
    var positiveClickListener: (dialog: DialogInterface, which: Int) -> Unit = { _, _ -> }
    var negativeClickListener: (dialog: DialogInterface, which: Int) -> Unit = { _, _ -> }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_title_warning)
                    .setMessage(R.string.msg_tapjacking)
                    .setPositiveButton(R.string.dialog_button_ok) { dialog, which -> positiveClickListener(dialog, which) }
                    .setNegativeButton(R.string.dialog_button_cancel) { dialog, which -> negativeClickListener(dialog, which) }
                    .create().apply {
                        // Only touches outside the dialog are ignored; the buttons still close it.
                        setCanceledOnTouchOutside(false)
                    }
}

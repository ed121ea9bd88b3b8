/*
 * First step of the close-account flow: it shows a survey asking why the user is leaving, then
 * moves on to the article screen. On Continue, the four fixed reason checkboxes become a list of
 * the zero-based positions that are ticked. The free-text answer is sent only when the "other" box
 * is checked. Both values go to the host's CloseAccountHelper before this fragment is replaced,
 * and Cancel finishes the activity.
 */
package com.selrofen.enterprise.closeAccount

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.util.setDefaultAnimation
import com.selrofen.enterprise.util.setVisible

import kotlin.jvm.JvmStatic

class CloseAccountReasonFragment : BaseFragment() {

    private var closeAccountHelper: CloseAccountHelper? = null

    companion object {
        @JvmStatic
        fun newInstance() = CloseAccountReasonFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_close_account_reason, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CloseAccountHelper) {
            closeAccountHelper = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().apply {
            // The header string is formatted with the app name as its argument.
            findViewById<TextView>(R.id.reasonsText).text =
                getString(R.string.close_account_reasons_header, getString(R.string.app_name))
            // The free-text field is visible only while "other" is ticked.
            findViewById<CheckBox>(R.id.checkbox_other).setOnCheckedChangeListener { _, isChecked ->
                findViewById<TextInputEditText>(R.id.customResponseInput).setVisible(isChecked)
            }

            findViewById<MaterialButton>(R.id.continueButton).setOnClickListener {
                // Example: if reasons 2 and 4 are ticked, mapIndexed gives [-1, 1, -1, 3] and the
                // filter leaves [1, 3]. With nothing ticked the list is empty. The "other" box is
                // never part of this list.
                listOf(
                    findViewById<CheckBox>(R.id.checkbox_reason1),
                    findViewById<CheckBox>(R.id.checkbox_reason2),
                    findViewById<CheckBox>(R.id.checkbox_reason3),
                    findViewById<CheckBox>(R.id.checkbox_reason4)
                ).mapIndexed { index, checkBox ->
                    if (checkBox.isChecked) index else -1
                }.filter { it > -1 }.let { checkedResponses ->
                    closeAccountHelper?.setCloseAccountSurveyResults(
                        checkedResponses = checkedResponses,
                        openResponse = when {
                            // Null text becomes an empty string, which is the same value sent when
                            // "other" is unchecked, so the helper cannot tell the two cases apart.
                            findViewById<CheckBox>(R.id.checkbox_other).isChecked ->
                                findViewById<TextInputEditText>(R.id.customResponseInput).text?.toString() ?: ""
                            else -> ""
                        }
                    )
                }
                // The survey is handed over before navigating. The replacement is added to the
                // back stack so that Back returns to this survey.
                requireActivity().supportFragmentManager.beginTransaction().apply {
                    setDefaultAnimation(false)
                    replace(
                        com.selrofen.pro.R.id.container,
                        CloseAccountShowArticleFragment.newInstance(),
                        CloseAccountShowArticleFragment::class.simpleName
                    )
                    addToBackStack(null)
                    commit()
                }
            }

            findViewById<SelrofenTextButton>(R.id.cancelButton).setOnClickListener {
                requireActivity().finish()
            }
        }
    }
}

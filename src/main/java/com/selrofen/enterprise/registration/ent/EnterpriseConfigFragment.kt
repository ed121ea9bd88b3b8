/*
 * Shows a picked config file and turns it into config JSON text. The file name and bytes arrive
 * through fragment arguments. showConfig shows the password field only when the bytes are not a
 * plain JSON object. Continue parses or decrypts the file on the IO scheduler and routes the JSON
 * text to the compliance warning. loadNewConfig swaps in a new file.
 */
package com.selrofen.enterprise.registration.ent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanbetro.selrofen.SelrofenCryptoIface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.hide
import com.selrofen.enterprise.util.show
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * Shows a loaded config file and opens it: a plain JSON file is read as is, any other file is
 * decrypted with the password the user enters. The opened config goes on to the compliance
 * warning, which stores it.
 */
class EnterpriseConfigFragment : BaseEnterpriseRegistrationFragment() {

    companion object {
        private const val EXTRA_FILE_NAME = "fileName"
        private const val EXTRA_CONFIG = "config"

        fun newInstance(fileName: String, config: ByteArray): EnterpriseConfigFragment {
            return EnterpriseConfigFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_FILE_NAME, fileName)
                    putByteArray(EXTRA_CONFIG, config)
                }
            }
        }

        /**
         * The config as JSON when the bytes are a plain JSON object, else null.
         */
        internal fun parsePlainConfig(config: ByteArray): JsonObject? = try {
            // The bytes are read as UTF-8. A JSON array, a number or any parse failure gives null,
            // for example "[1]" gives null, so the password field is shown.
            JsonParser.parseString(String(config, Charsets.UTF_8)).takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: Exception) {
            null
        }
    }

    private var fileName: String = ""
    private var config: ByteArray = byteArrayOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave an empty name and empty bytes. Empty bytes do not parse as an
        // object, so a password is asked for.
        fileName = arguments?.getString(EXTRA_FILE_NAME) ?: ""
        config = arguments?.getByteArray(EXTRA_CONFIG) ?: byteArrayOf()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_registration_enterprise_config, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.backButton)?.setOnClickListener { activity?.onBackPressed() }
        view.findViewById<Button>(R.id.continueButton).setOnClickListener { openConfig() }
        showConfig()
    }

    /**
     * A second file picked while this screen is open replaces the one shown.
     */
    fun loadNewConfig(fileName: String, config: ByteArray) {
        this.fileName = fileName
        this.config = config
        // Arguments are updated too, so a recreated fragment reads the newer file in onCreate
        // instead of the first one.
        arguments?.putString(EXTRA_FILE_NAME, fileName)
        arguments?.putByteArray(EXTRA_CONFIG, config)
        // Before the view exists, onViewCreated shows the new values instead.
        if (view != null) showConfig()
    }

    private fun showConfig() {
        val view = view ?: return
        view.findViewById<TextView>(R.id.fileNameText)?.text = fileName
        // Clears any password typed for the previous file.
        view.findViewById<EditText>(R.id.passwordInput)?.setText("")
        view.findViewById<View>(R.id.passwordLayout)?.let {
            if (parsePlainConfig(config) == null) it.show() else it.hide()
        }
        view.findViewById<TextView>(R.id.errorText)?.hide()
    }

    private fun openConfig() {
        dismissKeyboard()
        // The password is read on the main thread. data holds the current array, so a later
        // loadNewConfig does not change a decrypt that is already running.
        val password = view?.findViewById<EditText>(R.id.passwordInput)?.text?.toString() ?: ""
        val data = config
        showProgressDialog()
        activeUIBag.add(
            Single.fromCallable {
                // Plain JSON skips decryption and ignores the password. Otherwise a null or empty
                // decrypt result throws, which leads to the parse failure message.
                parsePlainConfig(data)?.toString()
                    ?: SelrofenCryptoIface.cryptoDecryptConfiguration(password, data)
                        ?.takeIf { it.isNotEmpty() }
                    ?: throw IllegalArgumentException("Config could not be opened")
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ json ->
                    dismissProgressDialog()
                    // The router receives JSON text; a plain config is written back out with
                    // toString.
                    router.routeToComplianceWarning(json)
                }, { error ->
                    Timber.e(error)
                    dismissProgressDialog()
                    // If the view is gone, the failure is only logged.
                    view?.findViewById<TextView>(R.id.errorText)?.apply {
                        text = getString(R.string.registration_enterprise_config_parse_failure)
                        show()
                    }
                })
        )
    }
}

/*
 * Receives an enterprise configuration file and hands its name and bytes to RegistrationActivity.
 * onCreate finishes at once in non-enterprise builds or when a device config already exists;
 * otherwise it reads a file URI from the launching intent, or opens a file picker and reads the
 * chosen file in onActivityResult. In every case the activity finishes after handing off or
 * failing.
 */
package com.selrofen.enterprise.registration.ent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lanbetro.SelrofenCore
import com.selrofen.enterprise.R
import com.selrofen.enterprise.registration.RegistrationActivity
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.util.getFileName
import com.selrofen.util.getSelectionIntent
import timber.log.Timber

/**
 * Loads an enterprise configuration file, either from the launching intent or through a file picker.
 */
class EnterpriseConfigLoadingActivity : AppCompatActivity() {
    companion object {
        private const val REQUEST_LOAD_CONFIG_FILE: Int = 1000
        /**
         * Files whose reported available size exceeds this are replaced by an empty byte array,
         * which is still passed on.
         */
        const val MAX_CONFIG_FILE_SIZE = 10 * 1024 // 10 KB

        fun launchConfigBrowser(context: Context) {
            Timber.d("Launching Selrofen config browser")
            val intent = Intent(context, EnterpriseConfigLoadingActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!BuildUtils.isEnterpriseBuild()) {
            Timber.d("Ignoring config in non-enterprise build")
            finish()
        } else if (SelrofenCore.getDeviceConfig().exists()) {
            Timber.d("Ignoring config because one exists already")
            finish()
        } else if (processConfigFromIntent(intent)) {
            Timber.d("Processed config from intent")
            finish()
        } else {
            getSelectionIntent()
                .also { intent ->
                    // Verify that the intent will resolve to an activity
                    if (intent.resolveActivity(packageManager) != null) {
                        // The picked file comes back in onActivityResult under this request code.
                        startActivityForResult(intent, REQUEST_LOAD_CONFIG_FILE)
                    } else {
                        Toast.makeText(
                            this,
                            getString(R.string.registration_enterprise_config_no_file_manager),
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    }
                }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_LOAD_CONFIG_FILE && data?.data != null) {
            processConfigFromIntent(data)
        }
        // Finishes whether or not a file was chosen; a result without data is skipped.
        finish()
    }

    private fun processConfigFromIntent(intent: Intent?): Boolean {
        // Returns false when there is no URI or reading fails, which in onCreate leads to the file
        // picker.
        val uri = intent?.data ?: return false
        val fileName: String
        val fileContent: ByteArray
        try {
            val contentResolver = contentResolver
            fileName = uri.getFileName(contentResolver)
            // A null stream also yields empty content rather than an error.
            fileContent = contentResolver.openInputStream(uri)?.use { inputStream ->
                if (inputStream.available() <= MAX_CONFIG_FILE_SIZE) {
                    inputStream.readBytes()
                } else {
                    byteArrayOf()
                }
            } ?: byteArrayOf()
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }

        try {
            Timber.d("Read config file \"$fileName\" with a size of ${fileContent.size} bytes")
            startActivity(
                RegistrationActivity.getIntentForEnterpriseConfig(
                    this,
                    fileName,
                    fileContent
                )
            )
            // True means RegistrationActivity was started, not that the configuration was valid.
            return true
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }
    }
}

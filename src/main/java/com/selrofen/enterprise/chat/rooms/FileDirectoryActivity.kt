/*
 * Opens a screen that hosts FileDirectoryFragment for a chat room. showFileDirectory packs the
 * room id, the security label and an optional destination folder into an intent and starts the
 * activity. onCreate then passes the intent's extras to the fragment as its arguments.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity

class FileDirectoryActivity : ValidSessionActivity() {
    companion object {
        fun showFileDirectory(
            context: Context,
            vGroupId: String,
            lowestSecurityLevelLabel: String?,
            destinationFolderUUID: String? = null,
            destinationFolderPath: String? = null
        ) = Intent(context, FileDirectoryActivity::class.java)
                .run {
                    putExtra("vGroupID", vGroupId)
                    putExtra("lowestSecurityLevelLabel", lowestSecurityLevelLabel)
                    putExtra("destinationFolderUUID", destinationFolderUUID)
                    putExtra("destinationFolderPath", destinationFolderPath)
                    // run returns the result of startActivity, so showFileDirectory yields Unit
                    // rather than the Intent.
                    context.startActivity(this)
                }
    }

    override val useDefaultExitAnimation = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_directory)

        // This runs only on first creation; after recreation the fragment manager restores the
        // fragment, and replacing it again would throw away the restored instance.
        if (savedInstanceState == null) {
            val fragment = FileDirectoryFragment()
            fragment.arguments = intent?.extras
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, fragment.javaClass.simpleName).commit()
        }
    }
}

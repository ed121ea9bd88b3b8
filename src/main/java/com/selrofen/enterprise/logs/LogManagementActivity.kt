/*
 * Shows the two log switches and the files in filesDir/logs, newest first. The switches write
 * straight to PreferenceUtil, so a change applies to the next log line at once. reload rebuilds
 * the list after creation and after each deletion. Each row's buttons either share its file
 * through a FileProvider URI or delete it.
 */
package com.selrofen.enterprise.logs

import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.databinding.ActivityLogManagementBinding
import com.selrofen.enterprise.databinding.ItemLogBinding
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.files.FileManager
import java.io.File
import java.util.Date

/**
 * The support screen's log files: turn file logs on or off, list the files in the app's logs
 * directory, share (export) one as a text file, or delete it.
 */
class LogManagementActivity : ValidSessionActivity() {

    private lateinit var binding: ActivityLogManagementBinding
    private val adapter = LogAdapter()

    private val logsDir: File get() = File(filesDir, "logs")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the superclass has already finished the activity, setup stops here, and the lateinit
        // binding is never assigned.
        if (isFinishing) return
        binding = ActivityLogManagementBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each switch shows its stored value before its listener is attached, so setting the
        // starting state does not write the preference back.
        binding.preferenceSwitch.isChecked = PreferenceUtil.enableLogs(this)
        binding.preferenceSwitch.setOnCheckedChangeListener { _, checked -> PreferenceUtil.setEnableLogs(this, checked) }
        binding.emulateProdSwitch.isChecked = PreferenceUtil.emulateProdLogs(this)
        binding.emulateProdSwitch.setOnCheckedChangeListener { _, checked -> PreferenceUtil.setEmulateProdLogs(this, checked) }

        binding.logsList.layoutManager = LinearLayoutManager(this)
        binding.logsList.setEmptyView(binding.emptyView)
        binding.logsList.adapter = adapter
        reload()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun reload() {
        // Only regular files are listed, most recently modified first. A missing or unreadable
        // directory makes listFiles return null, which gives an empty list.
        adapter.files = logsDir.listFiles()?.filter { it.isFile }?.sortedByDescending { it.lastModified() } ?: emptyList()
        adapter.notifyDataSetChanged()
    }

    private fun share(file: File) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, file.name)
            // getUriForFile needs a FileProvider registered under this authority (package name
            // plus FileManager's suffix) whose paths cover the logs directory.
            putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@LogManagementActivity, packageName + FileManager.FILE_PROVIDER_AUTHORITY_SUFFIX, file))
            // The read grant lets the receiving app open the content URI without any storage
            // permission of its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, file.name))
    }

    private inner class LogAdapter : RecyclerView.Adapter<LogViewHolder>() {
        var files: List<File> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            LogViewHolder(ItemLogBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = files.size

        /**
         * Every bind sets fresh click listeners that capture this row's file, so a recycled holder
         * always acts on the file it now shows.
         */
        override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
            val file = files[position]
            holder.binding.fileNameText.text = file.name
            holder.binding.fileSizeText.text = Formatter.formatShortFileSize(this@LogManagementActivity, file.length())
            holder.binding.lastModifiedText.text = Date(file.lastModified()).toString()
            holder.binding.shareButton.setOnClickListener { share(file) }
            holder.binding.deleteButton.setOnClickListener {
                // reload re-reads the directory afterwards, so the list shows whatever remains on
                // disk.
                file.delete()
                reload()
            }
        }
    }

    private class LogViewHolder(val binding: ItemLogBinding) : RecyclerView.ViewHolder(binding.root)
}

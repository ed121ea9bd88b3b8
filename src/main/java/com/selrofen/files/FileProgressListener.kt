package com.selrofen.files

/**
 * Callers may call this repeatedly for one guid, with completed set true when processing for that
 * file ends.
 */
interface FileProgressListener {
    /**
     * Reports progress for a file.
     * @param guid guid associated with file
     * @param progress progress of the file
     * @param completed finished processing the file
     */
    fun onFileProgress(guid: String, progress: Long, completed: Boolean)
}

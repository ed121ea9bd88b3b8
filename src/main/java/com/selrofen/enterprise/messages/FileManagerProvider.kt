/*
 * Returns the application context's file manager on each invocation, without caching it.
 */
package com.selrofen.enterprise.messages

import com.selrofen.enterprise.App
import com.selrofen.files.FileManager

internal object FileManagerProvider : () -> FileManager {
    override fun invoke(): FileManager {
        return App.appContext.fileManager
    }
}

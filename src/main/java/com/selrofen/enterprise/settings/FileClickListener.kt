/*
 * Callbacks the photo and file delegates use for the actions on each message.
 */
package com.selrofen.enterprise.settings

import com.lanbetro.interfaces.SelrofenMessageInterface

interface FileClickListener {
    fun onViewMessageClicked(message: SelrofenMessageInterface)
    fun onDeleteFilesClicked(message: SelrofenMessageInterface)
}

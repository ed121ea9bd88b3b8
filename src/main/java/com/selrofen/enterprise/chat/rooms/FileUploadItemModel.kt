package com.selrofen.enterprise.chat.rooms

import com.lanbetro.selrofen.FileParams

/**
 * maxProgress is the progress bar's maximum; the row treats reaching it as upload done.
 */
class FileUploadItemModel(val uploadParams: FileParams, val maxProgress: Long)

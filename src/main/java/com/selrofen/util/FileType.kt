/*
 * Lists three kinds of media file: image, video and audio.
 */
package com.selrofen.util

enum class FileType {
    IMAGE, VIDEO, AUDIO
}

/*
 * Subclasses AndroidX FileProvider unchanged, giving a distinct class to declare as a provider.
 */
package com.selrofen.files

import androidx.core.content.FileProvider

class SecureFileProvider: FileProvider()

// Stand-in for the Anko library (not served by any registry here): only the helpers the app
// calls (imageResource, notificationManager), written from their callers.
package org.jetbrains.anko

import android.app.NotificationManager
import android.content.Context
import android.widget.ImageView

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

/** Write-only: an ImageView cannot tell which resource it shows. */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource is write-only")
    set(value) = setImageResource(value)

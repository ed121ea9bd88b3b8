package com.selrofen.enterprise.location

import android.content.Context

/**
 * The provider used where Google Play services are available. The fused location library is not
 * on this build's class path, so it reads the platform location manager like
 * [AndroidLocationProvider].
 */
class GoogleLocationProvider(context: Context) : AndroidLocationProvider(context)

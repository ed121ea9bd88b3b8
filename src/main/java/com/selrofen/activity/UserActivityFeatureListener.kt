/*
 * Receives the new typing indicator feature config each time it is replaced.
 */
package com.selrofen.activity

import com.selrofen.networking.subscription.UserActivityFeatureConfig

interface UserActivityFeatureListener {

    fun onFeatureChanged(updatedFeatureConfig: UserActivityFeatureConfig)

}

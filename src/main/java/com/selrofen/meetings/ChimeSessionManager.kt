/*
 * Extends the token provider with SSO session creation and a mutable user profile ID, which is
 * compared against meeting organizers.
 */
package com.selrofen.meetings

import com.selrofen.networking.meetings.ChimeTokenProvider
import com.selrofen.networking.model.SelrofenResult
import com.selrofen.networking.model.chime.CreateChimeSSOSessionResponse

interface ChimeSessionManager : ChimeTokenProvider {
    suspend fun createChimeSSOSession(): SelrofenResult<CreateChimeSSOSessionResponse>
    var userProfileID: String?
}

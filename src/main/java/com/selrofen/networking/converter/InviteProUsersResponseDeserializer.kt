package com.selrofen.networking.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.selrofen.networking.model.InviteProUsersResponse
import com.selrofen.networking.model.InvitedUser
import java.lang.reflect.Type

/**
 * This converter is to convert the response from invite Pro users into a container with list of
 * InvitedUser, this is implemented due to the reponse is an array.
 *
 * Response error example:
 * {apiCode: 502}
 */
class InviteProUsersResponseDeserializer : JsonDeserializer<InviteProUsersResponse> {
    /**
     * Success responses are a JSON array of invited users; any other shape is read as an error.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): InviteProUsersResponse {

        if (!json.isJsonArray) {
            // It is not the success array response, considers it as an error response i.e.
            // {apiCode: 502}
            return InviteProUsersResponse(apiCode = json.apiCode())
        }
        val results = json.asJsonArray.map {
            // The cast fails with ClassCastException if the context returns a different type.
            context.deserialize(it, InvitedUser::class.java) as InvitedUser
        }
        return InviteProUsersResponse(invitedUsers = results)
    }
}

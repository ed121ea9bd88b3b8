/*
 * Checks the custom deserializers that SelrofenNetworkClient.createGson registers. Responses that
 * arrive as a JSON array are read into the response's list, while an object body is read as an
 * error that keeps its apiCode and leaves the list empty. ProxyConfigV1 accepts either an object
 * or a string holding JSON, and keeps the JSON text it was built from. RoomState's byte fields are
 * read from Base64.
 */
package com.selrofen.networking.converter

import com.selrofen.networking.SelrofenNetworkClient
import com.selrofen.networking.model.ContactFinderResponse
import com.selrofen.networking.model.GetUserInfoResponse
import com.selrofen.networking.model.ProxyConfigV1
import com.selrofen.networking.model.RoomState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeserializersTest {

    private val gson = SelrofenNetworkClient.createGson()

    @Test
    fun arrayBodiesBecomeListsAndObjectsErrors() {
        // The wire names (uname, skey, is_bot) map to differently named properties, and is_bot
        // stays an Int.
        val info = gson.fromJson("""[{"uname":"h1","ret_code":0,"skey":"k1","is_bot":1,"devices":[]}]""", GetUserInfoResponse::class.java)
        assertEquals("h1", info.users.single().userIDHash)
        assertEquals("k1", info.users.single().signingKey)
        assertEquals(1, info.users.single().isBot)
        val infoError = gson.fromJson("""{"apiCode":502}""", GetUserInfoResponse::class.java)
        assertEquals(502, infoError.apiCode)
        assertTrue(infoError.users.isEmpty())

        val found = gson.fromJson(
            """[{"id":"a@example.com","linkID":"l1","target_uname":"h2","username":"alice","target_first":"Al"}]""",
            ContactFinderResponse::class.java
        ).results.single()
        assertEquals("a@example.com", found.identifier)
        assertEquals("h2", found.idHash)
        assertEquals("Al", found.firstName)
        // A field missing from the JSON comes back null rather than empty.
        assertNull(found.lastName)
        // An empty object still yields a response, with apiCode left at 0.
        assertEquals(0, gson.fromJson("""{}""", ContactFinderResponse::class.java).apiCode)
    }

    @Test
    fun proxyConfigFromObjectOrString() {
        val fromObject = gson.fromJson("""{"customerId":"c1","bootstrapMethod":2}""", ProxyConfigV1::class.java)
        assertEquals("c1", fromObject.customerId)
        assertEquals(2, fromObject.bootstrapMethod)
        // proxyConfig holds the object's JSON text, here identical to the input.
        assertEquals("""{"customerId":"c1","bootstrapMethod":2}""", fromObject.proxyConfig)
        // The body is a JSON string whose content is itself JSON; it is unwrapped once and then
        // parsed, and proxyConfig keeps the unescaped inner text.
        val fromString = gson.fromJson(""""{\"bucketName\":\"b1\"}"""", ProxyConfigV1::class.java)
        assertEquals("b1", fromString.bucketName)
        assertEquals("""{"bucketName":"b1"}""", fromString.proxyConfig)
        // An array is neither an object nor a string, so parsing is expected to throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { gson.fromJson("[1]", ProxyConfigV1::class.java) }
    }

    @Test
    fun roomStateDecodesBase64Fields() {
        val state = gson.fromJson("""{"vgroupId":"vg1","generation":3,"info":"AQID","metadata":""}""", RoomState::class.java)
        assertEquals("vg1", state.vGroupID)
        assertEquals(3L, state.generation)
        // The info string decodes to the three bytes listed.
        assertArrayEquals(byteArrayOf(1, 2, 3), state.info)
        assertEquals(0, state.metadata.size)
    }
}

/*
 * Checks Broadcast, whose observers are bound to a coroutine scope. A keyed observer gets only its
 * own key's payloads, and an unkeyed one gets every key with its payload. Nothing posted earlier
 * is replayed, and cancelling one scope ends only the observers registered under it.
 */
package com.ixralix.broadcast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Test

class BroadcastTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh broadcast. The
     * Unconfined dispatcher lets the assertions read the lists right after post.
     */
    private val broadcast = Broadcast.with(CoroutineScope(Dispatchers.Unconfined))

    @Test
    fun aKeyedObserverGetsOnlyItsKeysPayloads() {
        val got = mutableListOf<Any?>()
        broadcast.observer("invoice.saved") { got.add(it) }

        broadcast.post("invoice.saved", 1)
        broadcast.post("customer.saved", 2)
        broadcast.post("invoice.saved", 3)

        assertEquals(listOf(1, 3), got)
    }

    @Test
    fun anUnkeyedObserverGetsEveryPayload() {
        val got = mutableListOf<Pair<String, Any?>>()
        broadcast.observer { key, data -> got.add(key to data) }

        broadcast.post("product.saved", "MIEL-500")
        broadcast.post("logout")

        // A post with no payload reaches the observer as null.
        assertEquals(listOf("product.saved" to "MIEL-500", "logout" to null), got)
    }

    @Test
    fun aPayloadPostedBeforeTheObserverSubscribedDoesNotReachIt() {
        val got = mutableListOf<Any?>()
        broadcast.post("sync", "early")
        broadcast.observer("sync") { got.add(it) }
        broadcast.post("sync", "late")

        assertEquals(listOf("late"), got)
    }

    @Test
    fun anObserverEndsWithItsCallersScopeAndLeavesTheOthersRunning() {
        val gone = CoroutineScope(Dispatchers.Unconfined)
        val lost = mutableListOf<Any?>()
        Broadcast.with(gone).observer("sync") { lost.add(it) }
        // Cancelled before anything is posted, so this observer must receive nothing, while the
        // one on the still-live scope gets the payload.
        gone.cancel()
        val got = mutableListOf<Any?>()
        broadcast.observer("sync") { got.add(it) }

        broadcast.post("sync", 1)

        assertEquals(listOf<Any?>(), lost)
        assertEquals(listOf<Any?>(1), got)
    }
}

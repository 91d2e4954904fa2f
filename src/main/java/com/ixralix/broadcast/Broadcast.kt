package com.ixralix.broadcast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class Broadcast private constructor(
    private val coroutineScope: CoroutineScope) {

    data class BroadcastPayload(val key: String, val data: Any?)

    companion object {
        /**
         * Shared by every caller. Capacity 1 means a send waits while any subscriber still holds
         * an unread payload; subscribers only receive payloads sent after they subscribed.
         */
        private val channel = BroadcastChannel<BroadcastPayload>(1)

        // Each caller's posts and observers run in the scope that it passes in
        fun with(coroutineScope: CoroutineScope): Broadcast = Broadcast(coroutineScope)
    }

    private suspend fun postData(key: String, data: Any? = null) {
        val payload = BroadcastPayload(key, data)
        channel.send(payload)
    }

    private suspend fun observerData(payload: (String, Any?) -> Unit) {
        channel.asFlow().collect {
            payload.invoke(it.key, it.data)
        }
    }

    private suspend fun observerData(key: String, payload: (Any?) -> Unit) {
        channel.asFlow().collect {
            // Every keyed observer receives all payloads and drops those whose key differs.
            if (key == it.key) {
                payload.invoke(it.data)
            }
        }
    }

    fun post(key: String, data: Any? = null) {
        coroutineScope.launch {
            postData(key, data)
        }
    }

    /**
     * Each call opens its own subscription, collected until the caller's scope is cancelled.
     */
    fun observer(payload: (String, Any?) -> Unit) {
        coroutineScope.launch {
            observerData(payload)
        }
    }

    fun observer(key: String, payload: (Any?) -> Unit) {
        coroutineScope.launch {
            observerData(key, payload)
        }
    }
}

/*
 * Forwards three channel messages to the Watcher last passed to set: resume, pause, and a query of
 * isActive. register installs handlers that read the shared watcher field each time a message
 * arrives, so set and clear take effect without registering again. Replies are one-element lists,
 * or describeError's list when the callback throws.
 */
package app.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import strings.StringDecoder

interface Watcher {
    fun onPause2()
    fun onResume2()
    fun isActive(): Boolean

    companion object {
        /**
         * While this is null, resume and pause do nothing and reply [null]. The active query also
         * replies [null] rather than a Boolean, because of the safe call in activeHandler.
         */
        private var watcher: Watcher? = null

        /**
         * Built on first use and shared by the three channels that register creates.
         */
        private val lazyChannel = lazy { StandardMessageCodec() }

        private fun channel(): MessageCodec<Any?> = lazyChannel.value

        /**
         * Calls onResume2 and catches any Throwable, so the sender gets an error list instead of
         * no reply.
         */
        private fun resumeHandler(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            var wrapped: List<Any?> = try {
                watcher?.onResume2()
                listOf(null)
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.reply(wrapped)
        }

        /**
         * Mirrors resumeHandler but calls onPause2, replying [null] on success.
         */
        private fun pauseHandler(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            var wrapped: List<Any?> = try {
                watcher?.onPause2()
                listOf(null)
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.reply(wrapped)
        }

        private fun activeHandler(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            var wrapped: List<Any?> = try {
                // With a watcher set whose isActive returns true, the reply is [true]. With no
                // watcher set, it is [null].
                listOf(watcher?.isActive())
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.reply(wrapped)
        }

        /** Clears the active [Watcher]. */
        fun clear() {
            // The handlers stay attached after this. They keep answering with [null] until set
            // supplies a new watcher.
            watcher = null
        }

        /** Set this [Watcher] to be the active [Watcher]. */
        fun set(watcher: Watcher) {
            this.watcher = watcher
        }

        /** Registers handlers on [binaryMessenger] that forward to the active [Watcher]. */
        fun register(binaryMessenger: BinaryMessenger) {
            // The blocks attach resume, pause and the active query in that order. Each is on a
            // channel named by StringDecoder.decode with the shared codec.
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    StringDecoder.decode("", ""),
                    channel(),
                )
                channel.setMessageHandler { message, reply ->
                    resumeHandler(message, reply)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    StringDecoder.decode("", ""),
                    channel(),
                )
                channel.setMessageHandler { message, reply ->
                    pauseHandler(message, reply)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    StringDecoder.decode("", ""),
                    channel(),
                )
                channel.setMessageHandler { message, reply ->
                    activeHandler(message, reply)
                }
            }
        }
    }
}

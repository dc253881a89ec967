/*
 * Connects two argument-less channel messages to whichever Listener was last passed to set.
 * register installs one handler per channel, and each handler reads the shared listener field only
 * when a message arrives, so set and clear may run before or after register. Each handler calls
 * one callback and replies with a one-element list, or with the list from describeError when the
 * callback throws.
 */
package app.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import strings.StringDecoder

interface Listener {
    fun onPrimary()
    fun onSecondary()

    companion object {
        // Read on every incoming message. While it is null, both handlers skip the callback but
        // still reply with a list holding null, so the sender cannot tell "no listener" from
        // success.
        private var listener: Listener? = null

        // Built on first use and then shared by both channels that register creates.
        private val lazyChannel = lazy { StandardMessageCodec() }

        private fun channel(): MessageCodec<Any?> = lazyChannel.value

        // The message is ignored. A Throwable from onSecondary is caught, so a failing callback
        // still sends a reply (describeError's list) rather than none.
        private fun secondaryHandler(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            var wrapped: List<Any?> = try {
                listener?.onSecondary()
                listOf(null)
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.reply(wrapped)
        }

        // Same shape as secondaryHandler, but for onPrimary: a success reply is [null] and a
        // failure reply is describeError's list.
        private fun primaryHandler(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            var wrapped: List<Any?> = try {
                listener?.onPrimary()
                listOf(null)
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.reply(wrapped)
        }

        /** Clears the active [Listener]. */
        fun clear() {
            listener = null
        }

        /** Set this [Listener] to be the active [Listener]. */
        fun set(listener: Listener) {
            this.listener = listener
        }

        /** Registers handlers on [binaryMessenger] that forward to the active [Listener]. */
        fun register(binaryMessenger: BinaryMessenger) {
            // Each run block builds a channel named by StringDecoder.decode on the shared codec
            // and attaches one handler. The first block forwards to onSecondary and the second to
            // onPrimary.
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    StringDecoder.decode("", ""),
                    channel(),
                )
                channel.setMessageHandler { message, reply ->
                    secondaryHandler(message, reply)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    StringDecoder.decode("", ""),
                    channel(),
                )
                channel.setMessageHandler { message, reply ->
                    primaryHandler(message, reply)
                }
            }
        }
    }
}

/*
 * Exposes a Store implementation over four message channels, one each for contains, delete, write
 * and read. register captures the given store in each handler closure, so messages keep going to
 * that instance until register is called again. Passing null detaches all four handlers. Each
 * handler takes positional string arguments from the incoming list and calls the store. It replies
 * with a one-element list holding the result or null, or with describeError's list when the store
 * throws.
 */
package app.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import strings.StringDecoder

interface Store {
    fun read(id: String): String?
    fun contains(id: String): Boolean
    fun write(id: String, data: String)
    fun delete(id: String)

    companion object {
        // Created lazily and shared by all four channels, so every handler encodes and decodes
        // with the same StandardMessageCodec.
        private val lazyChannel = lazy { StandardMessageCodec() }

        private fun channel(): MessageCodec<Any?> = lazyChannel.value

        private fun containsHandler(store: Store, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            // The message must be a List whose first element is a String, e.g. ["a"]. These casts
            // run outside the try, so a wrong type or an empty list throws out of the handler
            // instead of becoming an error reply.
            val args = message as List<*>
            val idArg = args[0] as String
            val wrapped: List<Any?> = try {
                // contains returns a Boolean, so a successful reply is [true] or [false].
                listOf(store.contains(idArg))
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.reply(wrapped)
        }

        private fun deleteHandler(store: Store, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            val args = message as List<*>
            val idArg = args[0] as String
            var wrapped: List<Any?> = try {
                // delete returns nothing, so success is signalled by [null].
                store.delete(idArg)
                listOf(null)
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.reply(wrapped)
        }

        private fun writeHandler(store: Store, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            val args = message as List<*>
            val idArg = args[0] as String
            // Arguments are read by position as id then data: ["k", "v"] calls write("k", "v").
            // Elements past index 1 are ignored, and a list with one element throws before the
            // try.
            val dataArg = args[1] as String
            val wrapped: List<Any?> = try {
                store.write(idArg, dataArg)
                listOf(null)
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.reply(wrapped)
        }

        private fun readHandler(store: Store, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            val args = message as List<*>
            val idArg = args[0] as String
            val wrapped: List<Any?> = try {
                // When read returns null, the reply is [null]. This is the same shape that delete
                // and write send on success, so the channel is what tells the replies apart.
                listOf(store.read(idArg))
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.reply(wrapped)
        }

        /**
         * Registers the handlers of [store] on [binaryMessenger]; a null
         * [store] removes them.
         */
        fun register(binaryMessenger: BinaryMessenger, store: Store?) {
            // The four blocks attach contains, delete, write and read in that order. Each uses the
            // shared codec and a channel name from StringDecoder.decode.
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    StringDecoder.decode("", ""),
                    channel(),
                )
                if (store != null) {
                    channel.setMessageHandler { message, reply ->
                        containsHandler(store, message, reply)
                    }
                } else {
                    // Passing null removes the handler, so the messenger stops routing this
                    // channel to any store captured by an earlier register call.
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    StringDecoder.decode("", ""),
                    channel(),
                )
                if (store != null) {
                    channel.setMessageHandler { message, reply ->
                        deleteHandler(store, message, reply)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    StringDecoder.decode("", ""),
                    channel(),
                )
                if (store != null) {
                    channel.setMessageHandler { message, reply ->
                        writeHandler(store, message, reply)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    StringDecoder.decode("", ""),
                    channel(),
                )
                if (store != null) {
                    channel.setMessageHandler { message, reply ->
                        readHandler(store, message, reply)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}

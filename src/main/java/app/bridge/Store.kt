package app.bridge

import hh.a_2
import hh.b_2
import hh.g_2
import hh.k_2

interface Store {
    fun read(id: String): String?
    fun contains(id: String): Boolean
    fun write(id: String, data: String)
    fun delete(id: String)

    companion object {
        private val lazyChannel = lazy { k_2() }

        private fun channel(): g_2<Any?> = lazyChannel.value

        private fun containsHandler(store: Store, message: Any?, reply: a_2.e_2<Any?>) {
            val args = message as List<*>
            val idArg = args[0] as String
            val wrapped: List<Any?> = try {
                listOf(store.contains(idArg))
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.a(wrapped)
        }

        private fun deleteHandler(store: Store, message: Any?, reply: a_2.e_2<Any?>) {
            val args = message as List<*>
            val idArg = args[0] as String
            var wrapped: List<Any?> = try {
                store.delete(idArg)
                listOf(null)
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.a(wrapped)
        }

        private fun writeHandler(store: Store, message: Any?, reply: a_2.e_2<Any?>) {
            val args = message as List<*>
            val idArg = args[0] as String
            val dataArg = args[1] as String
            val wrapped: List<Any?> = try {
                store.write(idArg, dataArg)
                listOf(null)
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.a(wrapped)
        }

        private fun readHandler(store: Store, message: Any?, reply: a_2.e_2<Any?>) {
            val args = message as List<*>
            val idArg = args[0] as String
            val wrapped: List<Any?> = try {
                listOf(store.read(idArg))
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.a(wrapped)
        }

        /**
         * Registers the handlers of [store] on [binaryMessenger]; a null
         * [store] removes them.
         */
        fun register(binaryMessenger: b_2, store: Store?) {
            run {
                val channel = a_2<Any?>(
                    binaryMessenger,
                    mk.a_2.a("", ""),
                    channel(),
                )
                if (store != null) {
                    channel.e { message, reply ->
                        containsHandler(store, message, reply)
                    }
                } else {
                    channel.e(null)
                }
            }
            run {
                val channel = a_2<Any?>(
                    binaryMessenger,
                    mk.a_2.a("", ""),
                    channel(),
                )
                if (store != null) {
                    channel.e { message, reply ->
                        deleteHandler(store, message, reply)
                    }
                } else {
                    channel.e(null)
                }
            }
            run {
                val channel = a_2<Any?>(
                    binaryMessenger,
                    mk.a_2.a("", ""),
                    channel(),
                )
                if (store != null) {
                    channel.e { message, reply ->
                        writeHandler(store, message, reply)
                    }
                } else {
                    channel.e(null)
                }
            }
            run {
                val channel = a_2<Any?>(
                    binaryMessenger,
                    mk.a_2.a("", ""),
                    channel(),
                )
                if (store != null) {
                    channel.e { message, reply ->
                        readHandler(store, message, reply)
                    }
                } else {
                    channel.e(null)
                }
            }
        }
    }
}

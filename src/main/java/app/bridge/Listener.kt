package app.bridge

import hh.a_2
import hh.b_2
import hh.g_2
import hh.k_2

interface Listener {
    fun onPrimary()
    fun onSecondary()

    companion object {
        private var listener: Listener? = null

        private val lazyChannel = lazy { k_2() }

        private fun channel(): g_2<Any?> = lazyChannel.value

        private fun secondaryHandler(message: Any?, reply: a_2.e_2<Any?>) {
            var wrapped: List<Any?> = try {
                listener?.onSecondary()
                listOf(null)
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.a(wrapped)
        }

        private fun primaryHandler(message: Any?, reply: a_2.e_2<Any?>) {
            var wrapped: List<Any?> = try {
                listener?.onPrimary()
                listOf(null)
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.a(wrapped)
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
        fun register(binaryMessenger: b_2) {
            run {
                val channel = a_2<Any?>(
                    binaryMessenger,
                    mk.a_2.a("", ""),
                    channel(),
                )
                channel.e { message, reply ->
                    secondaryHandler(message, reply)
                }
            }
            run {
                val channel = a_2<Any?>(
                    binaryMessenger,
                    mk.a_2.a("", ""),
                    channel(),
                )
                channel.e { message, reply ->
                    primaryHandler(message, reply)
                }
            }
        }
    }
}

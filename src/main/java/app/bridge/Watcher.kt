package app.bridge

import hh.a_2
import hh.b_2
import hh.g_2
import hh.k_2

interface Watcher {
    fun onPause2()
    fun onResume2()
    fun isActive(): Boolean

    companion object {
        private var watcher: Watcher? = null

        private val lazyChannel = lazy { k_2() }

        private fun channel(): g_2<Any?> = lazyChannel.value

        private fun resumeHandler(message: Any?, reply: a_2.e_2<Any?>) {
            var wrapped: List<Any?> = try {
                watcher?.onResume2()
                listOf(null)
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.a(wrapped)
        }

        private fun pauseHandler(message: Any?, reply: a_2.e_2<Any?>) {
            var wrapped: List<Any?> = try {
                watcher?.onPause2()
                listOf(null)
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.a(wrapped)
        }

        private fun activeHandler(message: Any?, reply: a_2.e_2<Any?>) {
            var wrapped: List<Any?> = try {
                listOf(watcher?.isActive())
            } catch (exception: Throwable) {
                describeError(exception)
            }
            reply.a(wrapped)
        }

        /** Clears the active [Watcher]. */
        fun clear() {
            watcher = null
        }

        /** Set this [Watcher] to be the active [Watcher]. */
        fun set(watcher: Watcher) {
            this.watcher = watcher
        }

        /** Registers handlers on [binaryMessenger] that forward to the active [Watcher]. */
        fun register(binaryMessenger: b_2) {
            run {
                val channel = a_2<Any?>(
                    binaryMessenger,
                    mk.a_2.a("", ""),
                    channel(),
                )
                channel.e { message, reply ->
                    resumeHandler(message, reply)
                }
            }
            run {
                val channel = a_2<Any?>(
                    binaryMessenger,
                    mk.a_2.a("", ""),
                    channel(),
                )
                channel.e { message, reply ->
                    pauseHandler(message, reply)
                }
            }
            run {
                val channel = a_2<Any?>(
                    binaryMessenger,
                    mk.a_2.a("", ""),
                    channel(),
                )
                channel.e { message, reply ->
                    activeHandler(message, reply)
                }
            }
        }
    }
}

package app.bridge

import android.util.Log

/** The reply a channel handler sends for a failed call: the error's class, its message and its stack trace. */
fun describeError(exception: Throwable): List<Any?> {
    return listOf(exception.javaClass.simpleName, exception.toString(), Log.getStackTraceString(exception))
}

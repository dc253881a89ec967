/*
 * Checks at runtime that the app's signing certificate matches an embedded value, and ends the
 * process if it does not. verifyIntegrity gets the certificate string from checkedSignature. That
 * method first runs two environment checks and returns an empty string if either fails or anything
 * throws. A fixed slice of the string is then compared with the expected bytes, and any mismatch
 * or exception calls killApp.
 */
package app.guard

import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import java.lang.reflect.Proxy
import kotlin.random.Random
import kotlin.system.exitProcess

object IntegrityGuard {
    /**
     * Seeded from the clock and used only to pick how long a prefix the partial check compares.
     */
    private val random = Random(System.currentTimeMillis())

    private fun killApp() {
        // Kills the current process, and if that call returns, exits the JVM with status zero.
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    private fun checkedSignature(context: Context): String {
        var sig = ""
        try {
            // An empty result makes the later substring call throw, and verifyIntegrity turns that
            // into a kill.
            if (isPackageManagerProxied(context)) return sig
            if (hasKillerSuperclass(context)) return sig
            sig = readSignature(context)
        } catch (e: java.lang.Exception) {
        }
        return sig
    }

    private fun isPackageManagerProxied(context: Context): Boolean {
        try {
            // Reads the private mPM field through reflection and reports true if it holds a
            // dynamic proxy; reflection failures are printed and count as not proxied.
            val field = context.packageManager.javaClass.getDeclaredField("mPM")
            field.isAccessible = true
            val pm = field[context.packageManager]
            if (Proxy.isProxyClass(pm.javaClass)) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun hasKillerSuperclass(context: Context): Boolean {
        val appContext = context.applicationContext
        // An application class with any other simple name fails at once; otherwise the loop walks
        // superclasses up to android.app.Application and fails on any ancestor whose name contains
        // the given text.
        if (appContext.javaClass.simpleName != "InstashotApplication") return true
        var current: Class<*>? = appContext.javaClass
        while (current != null) {
            val parent = current.superclass
            if (parent == null || parent.name == "android.app.Application") break
            if (parent.name.contains("Killer")) return true
            current = parent
        }
        return false
    }

    private fun readSignature(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            packageInfo.signatures[0].toCharsString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    @JvmStatic
    fun verifyIntegrity(context: Context) {
        try {
            // Throws when the signature string is shorter than 821 characters, including the empty
            // fallback, so the catch below kills the app.
            val signed = checkedSignature(context).substring(790, 821).toByteArray(Charsets.UTF_8)
            val expected = "950882fe0abc492094f37d6a494372e".toByteArray(Charsets.UTF_8)

            // Picks a check by the clock's parity. With 31 bytes, signed.size / 2 is 15, nextInt
            // returns 0 to 14, and so 1 to 15 leading bytes are compared.
            if (System.currentTimeMillis() % 2 == 0L) {
                // Compare a random-length prefix taken from the first half
                for (i in 0..random.nextInt(0, signed.size / 2)) {
                    if (signed[i] != expected[i]) killApp()
                }
            } else {
                // Compare the whole signature slice
                if (!expected.contentEquals(signed)) {
                    killApp()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            killApp()
        }
    }
}

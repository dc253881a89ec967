/*
 * Ends the app's own process when its signing certificate, read as a string, does not match an
 * expected run of characters at a fixed position. verify is the entry point and gets that string
 * through signatureOf. signatureOf returns an empty string instead when the package manager binder
 * is a proxy, when the application class fails the superclass check, or when reading throws. An
 * empty or short string makes substring throw, and the catch turns that into an exit too. The
 * shared random source only decides how much text is compared on one of two paths chosen by the
 * clock.
 */
package app.integrity

import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import app.random.RandomFactory
import app.random.RandomSource
import app.text.AppCharsets
import java.lang.reflect.Proxy

object IntegrityChecker {

    /**
     * Seeded once from the clock on first use of the object and shared by every verify call.
     */
    private val random: RandomSource = RandomFactory.create(System.currentTimeMillis())

    /**
     * Kills the process by pid, and the exitProcess call after it gives the method its Nothing
     * type if the kill returns.
     */
    private fun exitProcess(): Nothing {
        Process.killProcess(Process.myPid())
        kotlin.system.exitProcess(0)
    }

    /**
     * Any exception from the checks or the read collapses to an empty string, which verify then
     * rejects.
     */
    private fun signatureOf(context: Context): String = try {
        if (isHooked(context) || hasKillerSuperclass(context)) ""
        else readSignature(context)
    } catch (exception: Exception) {
        ""
    }

    /**
     * Reads the hidden mPM field of the context's package manager and returns true only when that
     * object is a java.lang.reflect.Proxy class. Reflection failures are printed and yield false.
     */
    private fun isHooked(context: Context): Boolean {
        try {
            val field = context.packageManager.javaClass.getDeclaredField("mPM")
            field.setAccessible(true)
            val packageManager = field.get(context.packageManager)
            if (Proxy.isProxyClass(packageManager.javaClass)) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Returns true when the application class's simple name differs from the expected one, or when
     * any superclass below android.app.Application contains "Killer", matched case-sensitively.
     * Reaching Application or the end of the chain returns false.
     */
    private fun hasKillerSuperclass(context: Context): Boolean {
        var applicationClass: Class<*>? = context.applicationContext.javaClass
        if ("InstashotApplication" != applicationClass?.simpleName) {
            return true
        }
        do {
            applicationClass = applicationClass?.superclass
            if (applicationClass == null || "android.app.Application" == applicationClass.name) {
                return false
            }
        } while (!applicationClass.name.contains("Killer", false))
        return true
    }

    /**
     * Returns the first signer's certificate as hex characters, and a missing package gives an
     * empty string. A null signatures array throws, which signatureOf catches.
     */
    private fun readSignature(context: Context): String = try {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        info.signatures!![0].toCharsString()
    } catch (exception: PackageManager.NameNotFoundException) {
        ""
    }

    @JvmStatic
    fun verify(context: Context) {
        try {
            // The range 2406 until 2437 is 31 characters, the same length as the literal below, so
            // both arrays are equal in size.
            val bytesA = signatureOf(context).substring(2406, 2437).toByteArray(AppCharsets.utf8)
            val bytesB = "03f77077904f6cb98201d7980e8ace7".toByteArray(AppCharsets.utf8)
            // Clock parity picks between a prefix compare and a full compare.
            if (System.currentTimeMillis() % 2 == 0L) {
                // Only a prefix of random length is compared on this path.
                val lastIndex = random.nextInt(0, bytesA.size / 2)
                // Stays at this marker unless a mismatch sets it to 16, and the xor is zero only
                // when it is untouched. For example, lastIndex 4 checks bytes 0 through 4.
                var result = 0x8000000
                for (index in 0..lastIndex) {
                    if (bytesA[index] != bytesB[index]) {
                        result = 16
                        break
                    }
                }
                when {
                    result xor 0x8000000 == 0 -> Unit
                    else -> exitProcess()
                }
            } else when {
                !bytesA.contentEquals(bytesB) -> exitProcess()
                else -> Unit
            }
        } catch (exception: Exception) {
            // Any exception, including an out-of-range substring, also ends the process.
            exception.printStackTrace()
            exitProcess()
        }
    }
}

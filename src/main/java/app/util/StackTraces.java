/*
 * Turns a throwable's stack trace into a String by printing it into a StringWriter.
 */
package app.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import strings.StringDecoder;

public class StackTraces {

    private static final String TAG = StringDecoder.decode("","");

    public static String getStackTraceString(Throwable throwable){
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        // Anything thrown while printing is swallowed, and the caller gets whatever text was
        // written before that point.
        try{
            throwable.printStackTrace(printWriter);
        }catch (Throwable throwable1){
            // 忽略。
        }
        return stringWriter.getBuffer().toString();
    }
}

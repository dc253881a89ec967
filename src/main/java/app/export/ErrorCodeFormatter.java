/*
 * Turns a numeric error code into a display string. describe picks a text and key pair for the
 * code in a switch and passes the pair to StringDecoder.decode to get a name. It then formats that
 * name with the raw code under Locale.ENGLISH. ENTRIES is a separate static table of code, name
 * and detail rows, built once when the class loads.
 */
package app.export;

import java.util.Locale;

import strings.StringDecoder;

public class ErrorCodeFormatter {
    /**
     * Rows are ordered by ascending code, with Integer.MIN_VALUE and Integer.MAX_VALUE at the ends
     * around 0, 5136, 5168, 5376, 5632 and 5888. Every name and detail is decoded during class
     * initialization. If decode throws there, initialization fails and describe becomes unusable
     * too.
     */
    private static final CodeEntry[] ENTRIES = {
            new CodeEntry(Integer.MIN_VALUE, StringDecoder.decode("", ""), StringDecoder.decode("", "")),
            new CodeEntry(0, StringDecoder.decode("", ""), StringDecoder.decode("", "")),
            new CodeEntry(5136, StringDecoder.decode("", ""), StringDecoder.decode("", "")),
            new CodeEntry(5168, StringDecoder.decode("", ""), StringDecoder.decode("", "")),
            new CodeEntry(5376, StringDecoder.decode("", ""), StringDecoder.decode("", "")),
            new CodeEntry(5632, StringDecoder.decode("", ""), StringDecoder.decode("", "")),
            new CodeEntry(5888, StringDecoder.decode("", ""), StringDecoder.decode("", "")),
            new CodeEntry(Integer.MAX_VALUE, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    };

    /**
     * Every int gets a result: a listed code takes its own pair, and any other value, negative
     * ones included, takes the default pair. format always receives the caller's code, not a
     * normalized one. For example, describe(5124) uses the default name but still reports 5124.
     */
    public static String describe(int errorCode) {
        String text;
        String key;
        // Codes come in runs of consecutive values: 5120 to 5123, 5136 to 5144, 5168 to 5170, 5376
        // to 5389, 5632 to 5644 and 5888 to 5901. There are also the single values 0, 6144 and
        // 12288. Gaps between runs, such as 5145 to 5167, go to default.
        switch (errorCode) {
            // Zero has its own pair here and is also the second row of ENTRIES.
            case 0:
                text = "";
                key = "";
                break;
            case 6144:
                text = "";
                key = "";
                break;
            case 12288:
                text = "";
                key = "";
                break;
            // The lowest run starts at 5120, below the first non-sentinel code in ENTRIES other
            // than zero.
            case 5120:
                text = "";
                key = "";
                break;
            case 5121:
                text = "";
                key = "";
                break;
            case 5122:
                text = "";
                key = "";
                break;
            case 5123:
                text = "";
                key = "";
                break;
            // 5136 starts a run that also has an ENTRIES row. The switch never reads ENTRIES, so
            // the two must be edited together to stay aligned.
            case 5136:
                text = "";
                key = "";
                break;
            case 5137:
                text = "";
                key = "";
                break;
            case 5138:
                text = "";
                key = "";
                break;
            case 5139:
                text = "";
                key = "";
                break;
            case 5140:
                text = "";
                key = "";
                break;
            case 5141:
                text = "";
                key = "";
                break;
            case 5142:
                text = "";
                key = "";
                break;
            case 5143:
                text = "";
                key = "";
                break;
            case 5144:
                text = "";
                key = "";
                break;
            case 5168:
                text = "";
                key = "";
                break;
            case 5169:
                text = "";
                key = "";
                break;
            case 5170:
                text = "";
                key = "";
                break;
            case 5376:
                text = "";
                key = "";
                break;
            case 5377:
                text = "";
                key = "";
                break;
            case 5378:
                text = "";
                key = "";
                break;
            case 5379:
                text = "";
                key = "";
                break;
            case 5380:
                text = "";
                key = "";
                break;
            case 5381:
                text = "";
                key = "";
                break;
            case 5382:
                text = "";
                key = "";
                break;
            case 5383:
                text = "";
                key = "";
                break;
            case 5384:
                text = "";
                key = "";
                break;
            case 5385:
                text = "";
                key = "";
                break;
            case 5386:
                text = "";
                key = "";
                break;
            case 5387:
                text = "";
                key = "";
                break;
            case 5388:
                text = "";
                key = "";
                break;
            case 5389:
                text = "";
                key = "";
                break;
            case 5632:
                text = "";
                key = "";
                break;
            case 5633:
                text = "";
                key = "";
                break;
            case 5634:
                text = "";
                key = "";
                break;
            case 5635:
                text = "";
                key = "";
                break;
            case 5636:
                text = "";
                key = "";
                break;
            case 5637:
                text = "";
                key = "";
                break;
            case 5638:
                text = "";
                key = "";
                break;
            case 5639:
                text = "";
                key = "";
                break;
            // This case passes its own key literal to the decoder. As in every case, only the
            // chosen pair varies, and the decode and format steps below are shared.
            case 5640:
                text = "";
                key = "5sa8Garl";
                break;
            case 5641:
                text = "";
                key = "";
                break;
            case 5642:
                text = "";
                key = "";
                break;
            case 5643:
                text = "";
                key = "";
                break;
            case 5644:
                text = "";
                key = "";
                break;
            case 5888:
                text = "";
                key = "";
                break;
            case 5889:
                text = "";
                key = "";
                break;
            case 5890:
                text = "";
                key = "";
                break;
            case 5891:
                text = "";
                key = "";
                break;
            case 5892:
                text = "";
                key = "";
                break;
            case 5893:
                text = "";
                key = "";
                break;
            case 5894:
                text = "";
                key = "";
                break;
            case 5895:
                text = "";
                key = "";
                break;
            case 5896:
                text = "";
                key = "";
                break;
            case 5897:
                text = "";
                key = "";
                break;
            case 5898:
                text = "";
                key = "";
                break;
            case 5899:
                text = "";
                key = "";
                break;
            case 5900:
                text = "";
                key = "";
                break;
            case 5901:
                text = "";
                key = "";
                break;
            // Reached for every unlisted code, including Integer.MIN_VALUE and Integer.MAX_VALUE,
            // even though ENTRIES has rows for them.
            default:
                text = "";
                key = "";
                break;
        }
        // Decoding runs once per call after the switch, so a new code needs only a new case that
        // assigns both variables. A case that leaves either one unassigned fails compilation,
        // because both must be definitely assigned here.
        String name = StringDecoder.decode(text, key);
        // The format string also comes from the decoder. Its conversions must take the String name
        // first and the int code second, or String.format throws an IllegalFormatException.
        // Locale.ENGLISH keeps numeric output the same under any device locale, so 5640 prints in
        // ASCII digits.
        return String.format(Locale.ENGLISH, StringDecoder.decode("", ""), name, errorCode);
    }

    /**
     * Plain mutable holder with public fields, so even the shared ENTRIES rows can be changed
     * after construction.
     */
    public static final class CodeEntry {
        public int code;
        public String detail;
        public String name;

        /**
         * Parameters run code, name, detail, while the fields are declared code, detail, name;
         * every ENTRIES call passes the name second.
         */
        public CodeEntry(int code, String name, String detail) {
            this.code = code;
            this.name = name;
            this.detail = detail;
        }
    }
}

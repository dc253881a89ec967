/*
 * Parses path strings in both Unix and Windows styles, working only on the characters and never on
 * the file system. getRootLength finds the root part, which getRootPath and computePrefix use.
 * getName, removeExtension and getExtension rely on indexOfLastSeparator and indexOfExtension,
 * which accept both '/' and '\\' wherever they appear. Names containing a NUL char make several
 * methods throw IllegalArgumentException. The URI and directory methods hand off to FileUtils.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import strings.StringDecoder;

public class PathUtils {

    /**
     * The extension separator as a string.
     */
    public static final String EXTENSION_SEPARATOR = Character.toString('.');
    /**
     * The separator character of the current system.
     */
    private static final char SYSTEM_SEPARATOR = File.separatorChar;
    /**
     * The separator character that is the opposite of the current system separator.
     */
    private static final char NORMALIZED_SEPARATOR = isWindowsSystem() ? '/' : '\\';
    /**
     * OS check.
     *
     * @return true if the system separator is Windows
     */
    static boolean isWindowsSystem() {
        // A backslash system separator is taken to mean Windows.
        return (SYSTEM_SEPARATOR == '\\');
    }

    public static Uri toUri(String path) {
        return FileUtils.pathToUri(path);
    }

    public static String uriToPath(Uri uri) {
        return FileUtils.uriToPath(uri);
    }

    public static String uriToPath(String pathOrUri) {
        return FileUtils.parsePath(pathOrUri);
    }

    public static String getRootDir(Context context) {
        return FileUtils.getPreferredDir(context);
    }

    public static String getInternalDir(Context context) {
        return FileUtils.getInternalDir(context);
    }

    private static boolean isSeparator(final char ch) {
        return (ch == '/' || ch == '\\');
    }

    /**
     * Returns the length of the root part, or -1 for null or an invalid root. For a "~user" style
     * name with no separator it returns more than the input length, which tells callers to append
     * "/".
     */
    public static int getRootLength(final String filename) {
        if (filename == null)
            return -1;

        final int len = filename.length();

        if (len == 0)
            return 0;

        final char ch0 = filename.charAt(0);

        // A name that starts with ':' has no valid root.
        if (ch0 == ':') {
            return -1;
        }

        if (len == 1) {
            // A lone "~" gives 2, so getRootPath("~") returns "~/".
            if (ch0 == '~')
                return 2;   // return a length greater than the input
            else
                return isSeparator(ch0) ? 1 : 0;
        } else {
            int posUnix;
            int posDos;
            final char ch1;

            if (ch0 == '~') {
                // For "~user/docs", posUnix=5 and posDos=-1, so the root length is 6 and the root
                // is "~user/".
                posUnix = filename.indexOf('/', 1);
                posDos = filename.indexOf('\\', 1);
                if ((posUnix == -1) && (posDos == -1))
                    return (len + 1);   // return a length greater than the input
                // A separator kind that is missing takes the other kind's position, so min() picks
                // whichever one was found.
                posUnix = (posUnix == -1 ? posDos : posUnix);
                posDos = (posDos == -1 ? posUnix : posDos);
                return Math.min(posUnix, posDos) + 1;

            } else {
                ch1 = filename.charAt(1);
            }

            // Drive letters: "C:" gives 2, "C:x" gives 2, "C:\\x" gives 3, and a non-letter such
            // as "1:" gives -1.
            if (ch1 == ':') {
                final char ch0up = Character.toUpperCase(ch0);
                if (ch0up >= 'A' && ch0up <= 'Z') {
                    if (len == 2 || isSeparator(filename.charAt(2)) == false) {
                        return 2;
                    }
                    return 3;
                }
                return -1;

            } else if (isSeparator(ch0) && isSeparator(ch1)) {
                // UNC-style roots: "//server/share" gives 9, that is "//server/". A third
                // separator right away, as in "///", gives -1, and so does a name with no further
                // separator, as in "//server".
                posUnix = filename.indexOf('/', 2);
                posDos = filename.indexOf('\\', 2);
                if ((posUnix == -1 && posDos == -1) || (posUnix == 2 || posDos == 2)) {
                    return -1;
                }
                posUnix = (posUnix == -1 ? posDos : posUnix);
                posDos = (posDos == -1 ? posUnix : posDos);
                return Math.min(posUnix, posDos) + 1;
            } else {
                // "/a" gives 1 and "a/b" gives 0.
                return isSeparator(ch0) ? 1 : 0;
            }
        }
    }

    public static String getRootPath(final String filename) {
        if (filename == null) {
            return null;
        }
        final int len = getRootLength(filename);
        if (len < 0) {
            return null;
        }
        // A root longer than the name means the name needs a trailing "/", for example "~user"
        // gives "~user/".
        if (len > filename.length()) {
            assertNoNullByte(filename + "/");
            return filename + "/";
        }
        String retPath = filename.substring(0, len);
        assertNoNullByte(retPath);
        return retPath;
    }

    public static String getName(final String filename) {
        if (filename == null) {
            return null;
        }
        assertNoNullByte(filename);
        final int index = indexOfLastSeparator(filename);
        // With no separator the index is -1, so the whole name is returned.
        return filename.substring(index + 1);
    }

    public static int indexOfLastSeparator(final String filename) {
        if (filename == null) {
            return -1;
        }
        final int lastUnixPos = filename.lastIndexOf('/');
        final int lastWindowsPos = filename.lastIndexOf('\\');
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    public static int indexOfExtension(final String filename) {
        if (filename == null) {
            return -1;
        }
        final int extensionPos = filename.lastIndexOf('.');
        final int lastSeparator = indexOfLastSeparator(filename);
        // A dot before the last separator belongs to a directory, so "a.b/c" has no extension.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    public static String removeExtension(final String filename) {
        if (filename == null) {
            return null;
        }
        assertNoNullByte(filename);

        final int index = indexOfExtension(filename);
        if (index == -1) {
            return filename;
        } else {
            return filename.substring(0, index);
        }
    }

    private static String computePrefix(final String fileName, final boolean returnNormalizedSeparators) {
        if (fileName == null) {
            return null;
        }
        final int len = getRootLength(fileName);
        if (len < 0) {
            return null;
        }
        if (len >= fileName.length()) {
            // When the whole name is root, the normalized form is getRootPath's result, which may
            // carry an appended "/". Otherwise the name is returned as is.
            return (returnNormalizedSeparators ? getRootPath(fileName) : fileName);
        }
        final int index = indexOfLastSeparator(fileName);
        if (index < 0) {
            // With no separator, the prefix is just the root, for example "C:a" gives "C:".
            return fileName.substring(0, len);
        }
        // Without normalisation the last separator is left out: "/a/b" gives "/a". For "/x" the
        // end would be 0, so it is raised to 1 and gives "/".
        int end = index + (returnNormalizedSeparators ? 1 : 0);
        if (end == 0) {
            end++;
        }
        return fileName.substring(0, end);
    }

    public static String getPrefix(final String fileName) {
        return computePrefix(fileName, false);
    }

    public static String getExtension(final String filename) {
        if (filename == null) {
            return null;
        }
        final int index = indexOfExtension(filename);
        if (index == -1) {
            // No extension gives "" rather than null.
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }

    public static String getBaseName(final String filename) {
        // "/x/a.tar.gz" gives the name "a.tar.gz" and then the base name "a.tar".
        return removeExtension(getName(filename));
    }

    private static void assertNoNullByte(String path) {
        int pathSize = path.length();
        for (int pathIndex = 0; pathIndex < pathSize; pathIndex++) {
            if (path.charAt(pathIndex) == 0) {
                throw new IllegalArgumentException(StringDecoder.decode("", ""));
            }
        }
    }
}

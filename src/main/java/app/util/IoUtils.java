/*
 * Static I/O helpers. They close resources quietly, split file names and paths, fetch a URL's body
 * as a string, turn a key into a short hex cache key, and read streams or files into strings.
 * fetchUrl reads responses through readStream, hashKey builds its key with bytesToHex and falls
 * back to sanitizeKey, and readFile closes its streams through closeQuietly. Most methods return
 * null instead of throwing; fetchUrl is the only one that lets IOException reach the caller.
 */
package app.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import strings.StringDecoder;

public class IoUtils
{
    /**
     * Null is ignored, and any exception from close() is swallowed.
     */
    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Returns the text after the last dot of the given name, without the dot.
     * @param file Name from which extract the extension
     * @return Extension without dot, or null when the name is null, has no dot or starts with its only dot
     */
    public static String getFileExtension(final String file)
    {
        if (file == null)
            return null;

        // Tracing lastIndexOf: "a.tar.gz" gives "gz", ".bashrc" has its dot at 0 and gives null,
        // and "a." gives an empty string.
        final int i = file.lastIndexOf('.');
        String t = null;
        if (i > 0)
            t = file.substring(i + 1);

        return t;
    }

    public static String fetchUrl(String url, String cookies, boolean freshCache)
            throws IOException
    {
        // The cast throws ClassCastException for URL schemes whose connection is not an
        // HttpURLConnection.
        HttpURLConnection conn = (HttpURLConnection)(new URL(url).openConnection());
        if (cookies != null)
        {
            conn.addRequestProperty(StringDecoder.decode("", ""), cookies);
        }
        // Connect and read each time out after 30 s, raising SocketTimeoutException, an
        // IOException, to the caller.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(StringDecoder.decode("", ""));

        // getResponseCode sends the request and waits for the status line.
        int responseCode = conn.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK)
        {
            return IoUtils.readStream(conn.getInputStream(), StringDecoder.decode("", ""));
        }
        else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST)
        {
            // For a 400 status, HttpURLConnection's getInputStream throws, so the body is then
            // read from the error stream.
            try
            {
                return IoUtils.readStream(conn.getInputStream(), StringDecoder.decode("", ""));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return IoUtils.readStream(conn.getErrorStream(), StringDecoder.decode("", ""));
            }
        }
        else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM)
        {
            // A redirect is followed only when freshCache is true. The recursive call passes
            // false, so a second redirect in the chain returns null. A missing or empty Location
            // header also falls through to null.
            if (freshCache)
            {
                String location = conn.getHeaderField(StringDecoder.decode("", ""));
                if (!TextUtils.isEmpty(location))
                    return fetchUrl(location, cookies, false);
            }
        }
        // Every other status code, and any redirect that is not followed, gives null.
        return null;
    }

    public static String hashKey(final String k)
    {
        String cacheKey;
        if (k != null && k.length() != 0)
        {
            try
            {
                MessageDigest mDigest;
                // The digest is hex-encoded at 2 chars per byte. substring(8, 24) keeps 16 hex
                // chars, covering digest bytes 4 to 11, so the digest must be at least 12 bytes
                // long.
                mDigest = MessageDigest.getInstance(StringDecoder.decode("", ""));
                mDigest.update(k.getBytes());
                cacheKey = bytesToHex(mDigest.digest()).substring(8, 24);
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
                cacheKey = sanitizeKey(k);
            }
        }
        else
        {
            // A null or empty key gives a null cache key.
            cacheKey = null;
        }
        return cacheKey;

    }

    public static String getFileNameFromPath(final String path)
    {
        if (path == null)
        {
            return null;
        }
        // Returns the last path segment, for example "/a/b.txt" gives "b.txt".
        return new File(path).getName();
    }

    public static String getParentPath(final String path)
    {
        if (path == null)
        {
            return null;
        }
        // Returns null when the path has no parent, for example "b.txt".
        return new File(path).getParent();
    }

    public static String sanitizeKey(String key)
    {
        // replaceAll treats each first argument as a regex. The seven replacements run in order,
        // so a later one sees the output of the earlier ones.
        key = key
                .replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        ;

        // Longer keys keep their last 200 chars, so a 250-char key loses its first 50.
        if (key.length() > 200)
        {
            key = key.substring(key.length() - 200);
        }
        return key;
    }

    public static String bytesToHex(final byte[] b)
    {
        StringBuilder string = new StringBuilder();
        for (final byte t : b)
        {
            // Masking with 0xFF turns a signed byte into 0 to 255. For example -1 becomes "ff",
            // and 10 becomes "a", which the padding below turns into "0a".
            String hex = Integer.toHexString(0xFF & t);
            if (hex.length() == 1)
            {
                string.append('0');
            }
            string.append(hex);
        }
        return string.toString();
    }

    public static String readStream(InputStream stream, String encoding)
    {
        if (stream == null) {
            return null;
        }
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[4096];
            int r;
            // Reads until read() returns -1. A read of 0 bytes just loops again.
            while ((r = stream.read(buffer)) >= 0)
            {
                result.write(buffer, 0, r);
            }
            // An unsupported encoding throws, is caught below, and gives null.
            return new String(result.toByteArray(), encoding);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the caller's stream on both success and failure.
            try {
                stream.close();
            } catch (Exception ex) {
                // no op
            }
            try {
                result.close();
            } catch (Exception ex) {
                // no op
            }
        }
        return null;
    }

    public static String readFile(File p_file, String encoding)
    {
        if (p_file == null)
        {
            return null;
        }

        final byte[] buffer = new byte[4096];
        final ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        InputStream stream = null;
        try
        {
            stream = new FileInputStream(p_file);
            while (true)
            {
                final int n = stream.read(buffer);
                if (n == -1)
                {
                    break;
                }
                out.write(buffer, 0, n);
            }
            return out.toString(encoding);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeQuietly(stream);
            closeQuietly(out);
        }
        return null;
    }
}

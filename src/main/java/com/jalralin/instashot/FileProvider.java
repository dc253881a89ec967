/*
 * Exposes app files to other apps through content URIs whose path is the file's absolute path in
 * URL-safe Base64. getUriForFile builds such a URI and records its path in a static map. Each
 * provider call turns the URI back into a File, first through the map and otherwise by decoding
 * the path. It then deletes, opens, describes or types that file, while insert and update throw.
 */
package com.jalralin.instashot;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import strings.StringDecoder;

public class FileProvider extends ContentProvider {
    /**
     * Columns used by query when the caller passes no projection.
     */
    private static final String[] defaultProjection = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
    };
    /**
     * Keyed by URI path and static, so it lasts as long as the process; registerFileUri adds
     * entries, and nothing shown removes them.
     */
    private static Map<String, String> pathMap = new HashMap<>();

    /**
     * Copies the first resultSize elements, which trims query's arrays to the columns actually
     * matched.
     */
    private static Object[] copyObjects(Object[] original, int resultSize) {
        Object[] result = new Object[resultSize];
        System.arraycopy(original, 0, result, 0, resultSize);
        return result;
    }

    private static String[] copyStrings(String[] original, int resultSize) {
        String[] result = new String[resultSize];
        System.arraycopy(original, 0, result, 0, resultSize);
        return result;
    }

    private static Uri buildFileUri(Context context, File file) {
        if (file != null) {
            // No wrap and no padding keep the encoded path on one line with no trailing padding;
            // e.g. a 10-byte path encodes to 14 characters instead of 16.
            byte[] encodedBytes = Base64.encode(file.getAbsolutePath().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            String encodedPath = new String(encodedBytes);
            return new Uri.Builder()
                    .scheme(StringDecoder.decode("", ""))
                    .authority(context.getPackageName() + StringDecoder.decode("", ""))
                    .encodedPath(encodedPath)
                    .build();
        }
        // A null file gives a null URI, and registerFileUri then stores nothing.
        return null;
    }

    private static File toFile(Uri uri) {
        if (uri != null) {
            String packedPath = uri.getPath();
            if (packedPath != null) {
                // If the map has no entry, the path is decoded directly, so a URI built before the
                // process restarted still resolves to its file.
                String filePath = pathMap.get(packedPath);
                if (filePath == null) {
                    // When the path starts with the decoded prefix, its first character is dropped
                    // before Base64 decoding.
                    String encodedValue = packedPath.startsWith(StringDecoder.decode("", "")) ? packedPath.substring(1) : packedPath;
                    byte[] decodedBytes = Base64.decode(encodedValue, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    filePath = new String(decodedBytes);
                }
                return new File(filePath);
            }
        }
        return null;
    }

    private static Uri registerFileUri(Context context, File file) {
        Uri uri = buildFileUri(context, file);
        if (uri != null) {
            pathMap.put(uri.getPath(), file.getAbsolutePath());
        }
        return uri;
    }

    public static Uri getUriForFile(Context context, File file) {
        return registerFileUri(context, file);
    }

    /**
     * Maps each recognised mode string to ParcelFileDescriptor flags. Every mode but the read-only
     * one adds MODE_CREATE, and the write modes differ in truncating, appending or keeping
     * existing contents. Any other string throws IllegalArgumentException naming the mode.
     */
    private static int toOpenMode(String mode) {
        if (StringDecoder.decode("", "").equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (StringDecoder.decode("", "").equals(mode) || StringDecoder.decode("", "").equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        }
        if (StringDecoder.decode("", "").equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND;
        }
        if (StringDecoder.decode("", "").equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        }
        if (StringDecoder.decode("", "").equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        }
        throw new IllegalArgumentException(StringDecoder.decode("", "") + mode);
    }

    @Override // android.content.ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 1 when File.delete succeeds and 0 otherwise; the selection arguments are
        // ignored.
        return toFile(uri).delete() ? 1 : 0;
    }

    @Override // android.content.ContentProvider
    public String getType(Uri uri) {
        File file = toFile(uri);
        // The text after the last occurrence of that character is looked up as an extension in
        // MimeTypeMap; a name without it, or an unknown extension, gets the fixed default type.
        int lastIndexOf = file.getName().lastIndexOf(46);
        if (lastIndexOf >= 0) {
            String substring = file.getName().substring(lastIndexOf + 1);
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(substring);
            if (mimeTypeFromExtension != null) {
                return mimeTypeFromExtension;
            }
        }
        return StringDecoder.decode("", "");
    }

    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException(StringDecoder.decode("", ""));
    }

    @Override // android.content.ContentProvider
    public boolean onCreate() {
        // Nothing to set up, since the only state is the static path map.
        return true;
    }

    @Override // android.content.ContentProvider
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The URI is resolved before the mode is mapped, and an unknown mode throws before any
        // file is opened.
        return ParcelFileDescriptor.open(toFile(uri), toOpenMode(mode));
    }

    @Override // android.content.ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = toFile(uri);
        if (projection == null) {
            projection = defaultProjection;
        }
        String[] columns = new String[projection.length];
        Object[] values = new Object[projection.length];
        int length = projection.length;
        int count = 0;
        // Each recognised column adds one name/value pair at the next free slot, so unknown
        // columns are dropped and the caller's order is kept; e.g. a name column, an unknown
        // column and a size column give two columns. The third check ignores case, but the first
        // two do not.
        for (int i = 0; i < length; i++) {
            String column = projection[i];
            if (StringDecoder.decode("", "").equals(column)) {
                columns[count] = StringDecoder.decode("", "");
                values[count] = file.getName();
                count++;
            } else if (StringDecoder.decode("", "").equals(column)) {
                columns[count] = StringDecoder.decode("", "");
                values[count] = Long.valueOf(file.length());
                count++;
            } else if (StringDecoder.decode("", "").equalsIgnoreCase(column)) {
                columns[count] = StringDecoder.decode("", "");
                values[count] = file.getAbsolutePath();
                count++;
            }
        }
        String[] copyStrings = copyStrings(columns, count);
        Object[] copyObjects = copyObjects(values, count);
        // Exactly one row is returned, and it describes the single file.
        MatrixCursor matrixCursor = new MatrixCursor(copyStrings, 1);
        matrixCursor.addRow(copyObjects);
        return matrixCursor;
    }

    @Override // android.content.ContentProvider
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException(StringDecoder.decode("", ""));
    }
}

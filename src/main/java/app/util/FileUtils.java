/*
 * Converts between file paths and Uris and picks the directory where the app stores its files.
 * getPreferredDir uses a directory saved in preferences when one exists; otherwise it uses
 * external app storage when the storage state matches a fixed value, and internal files when it
 * does not. getInternalDir skips all of these checks. Both methods append the same subfolder name
 * and pass the result to FileUtils2.ensureDirectory before returning it.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import app.prefs.PrefsManager;
import app.prefs.SafePreferences;
import strings.StringDecoder;

public class FileUtils {
	private static final String NAME = StringDecoder.decode("", "");
	private static final String DIR_NAME = StringDecoder.decode("", "");

	public static Uri toUri(File file) {
		return Uri.fromFile(file);
	}

	/**
	 * The folder that holds the file.
	 */
	public static String getPathInfo(String path) {
		return FileUtils2.getParentPath(path);
	}

	public static Uri pathToUri(String path) {
		return toUri(new File(path));
	}

	/**
	 * A null Uri gives an empty string, a Uri with no scheme or with the matching scheme gives its
	 * path, and any other scheme gives null, so callers must handle both "" and null.
	 */
	public static String uriToPath(Uri uri) {
		if (uri == null) return "";
		String scheme = uri.getScheme();
		if (scheme == null || StringDecoder.decode("", "").equals(scheme)) {
			return uri.getPath();
		}
		return null;
	}

	public static String parsePath(String pathOrUri) {
		if(TextUtils.isEmpty(pathOrUri)) return "";
		return uriToPath(Uri.parse(pathOrUri));
	}

	private static String getStorageBase(Context context) {
		String state = Environment.getExternalStorageState();
		File internalDir = context.getFilesDir();
		// getExternalFilesDir can return null when shared storage is unavailable, which sends the
		// result to the internal files directory.
		File externalDir = context.getExternalFilesDir("");
		if (externalDir != null && state.equalsIgnoreCase(StringDecoder.decode("", "")))
			return externalDir.getAbsolutePath();
		return internalDir.getAbsolutePath();
	}

	public static String getPreferredDir(Context context) {
		String path = getStoredDir(context);
		if (TextUtils.isEmpty(path))
			path = getStorageBase(context);

		path = path + File.separator + DIR_NAME;
		FileUtils2.ensureDirectory(path);
		return path;
	}

	public static String getInternalDir(Context context) {
		String path = getStorageRoot(context, true) + File.separator + DIR_NAME;
		FileUtils2.ensureDirectory(path);
		return path;
	}

	public static String getStoredDir(Context context) {
		// Returns null when nothing is stored, which getPreferredDir treats the same as an empty
		// path.
		return getPreferences(context).getString(StringDecoder.decode("", ""), null);
	}

	/**
	 * forceInternal short-circuits the checks, so passing true returns the internal files
	 * directory whatever the storage state.
	 */
	public static String getStorageRoot(Context context, boolean forceInternal) {
		String state = Environment.getExternalStorageState();
		File internalDir = context.getFilesDir();
		File externalDir = context.getExternalFilesDir("");
		if (forceInternal || externalDir == null || !state.equalsIgnoreCase(StringDecoder.decode("", "")))
			return internalDir.getAbsolutePath();

		return externalDir.getAbsolutePath();
	}

	private static SafePreferences getPreferences(Context c) {
		return PrefsManager.getPreferences(c, StringDecoder.decode("", ""));
	}
}

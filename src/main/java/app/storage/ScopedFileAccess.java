/*
 * Renames or deletes files through a persisted document tree when plain File operations fail. The
 * tree URI comes from default shared preferences or, failing that, from the first persisted URI
 * permission. findDocumentFile turns the file's absolute path into a path relative to a stored
 * prefix or to an external storage root. It then walks the tree one segment at a time and can
 * create missing parts.
 */
package app.storage;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import app.util2.FileUtils;
import androidx.documentfile.provider.DocumentFile;
import strings.StringDecoder;

public class ScopedFileAccess {

    private static final String TAG = StringDecoder.decode("", "");
    private static final String treeUriKey = StringDecoder.decode("", "");

    /**
     * Performs the rename itself. It returns false when no tree is granted, the file is not found
     * in it, the rename fails, or access is denied.
     */
    public static boolean canAccess(Context context, File f, String name) {
        boolean renamed = false;
        DocumentFile dh = findDocumentFile(context, f, false, false);
        if (dh != null) {
            try {
                if (dh.renameTo(name)) {
                    renamed = true;
                }
            } catch (SecurityException e) {
                // no access to the document: report the rename as failed
            }
        }
        return renamed;
    }

    // Deletes the file directly, falling back to the granted document tree.
    public static boolean canWrite(Context context, File f) {
        // Returns true if either the direct delete or the document-tree delete succeeds, and false
        // otherwise, including on SecurityException.
        boolean canWrite = FileUtils.deleteFile(f);
        if (canWrite) {
            return true;
        } else {
            DocumentFile dh = findDocumentFile(context, f, false, false);
            if (dh != null) {
                try {
                    if (dh.delete()) {
                        return true;
                    }
                } catch (SecurityException e) {
                    return canWrite;
                }
            }

            canWrite = false;
            return canWrite;
        }
    }

    /**
     * Tries an exact findFile first, then a case-insensitive scan of all children. Returns null
     * for a null name or directory, or when nothing matches.
     */
    private static DocumentFile findChild(DocumentFile dd, String name) {
        if (name != null && dd != null) {
            DocumentFile found = dd.findFile(name);
            if (found != null) {
                return found;
            } else {
                DocumentFile[] children = dd.listFiles();
                if (children != null) {
                    DocumentFile[] list = children;
                    int count = children.length;

                    for(int i = 0; i < count; ++i) {
                        DocumentFile child = list[i];
                        if (child != null && name.equalsIgnoreCase(child.getName())) {
                            return child;
                        }
                    }
                }

                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * isDirectory makes a missing last segment a directory. create allows missing intermediate
     * directories and a missing last file to be created; otherwise any missing segment yields
     * null.
     */
    private static DocumentFile findDocumentFile(Context context, File f, boolean isDirectory, boolean create) {
        Uri treeUri = getTreeUri(context);
        if (treeUri == null) {
            return null;
        } else {
            DocumentFile dd = DocumentFile.fromTreeUri(context, treeUri);
            String path = null;
            String storedTreeUri = getStoredTreeUriString(context);
            if (storedTreeUri != null) {
                // The prefix may appear anywhere in the path; its length is then cut from the
                // absolute path. With prefix "/storage/ABCD" and file "/storage/ABCD/DCIM/a.jpg"
                // the relative path is "/DCIM/a.jpg", which becomes "DCIM/a.jpg" once the leading
                // separator is stripped.
                if (f.getPath().indexOf(storedTreeUri) != -1) {
                    path = f.getAbsolutePath().substring(storedTreeUri.length());
                }
            } else {
                // If several roots match, the last one visited wins, and HashSet iteration order
                // is unspecified.
                for (File externalRoot : getExternalRoots(context)) {
                    if (externalRoot != null && f.getPath().indexOf(externalRoot.getPath()) != -1) {
                        path = f.getAbsolutePath().substring(externalRoot.getPath().length());
                    }
                }
            }

            if (path == null) {
                Log.d(TAG, StringDecoder.decode("", "") + f.getPath() + StringDecoder.decode("", "") + storedTreeUri);
                return null;
            } else {
                if (path.startsWith(File.separator)) {
                    path = path.substring(1);
                }

                String[] parts = path.split(StringDecoder.decode("", ""));

                // Each segment descends one level from the tree root, so after the loop dd is the
                // document for the final segment.
                for(int i = 0; i < parts.length; ++i) {
                    DocumentFile child = findChild(dd, parts[i]);
                    if (child != null) {
                        dd = child;
                    } else {
                        DocumentFile next;
                        // A missing intermediate directory ends the walk unless create is set.
                        if (i < parts.length - 1) {
                            if (!create) {
                                return null;
                            }

                            next = dd.createDirectory(parts[i]);
                        } else if (isDirectory) {
                            next = dd.createDirectory(parts[i]);
                        } else if (create) {
                            try {
                                DocumentFile created = dd.createFile(StringDecoder.decode("", ""), parts[i]);
                                if (created != null) {
                                    return created;
                                }
                            } catch (Exception e) {
                                continue;
                            }

                            return null;
                        } else {
                            return null;
                        }

                        dd = next;
                    }
                }

                return dd;
            }
        }
    }

    private static String getStoredTreeUriString(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(StringDecoder.decode("", ""), null);
    }

    /**
     * Turns each app-specific external files directory into its storage volume root by cutting the
     * absolute path at the last occurrence of a marker. Null entries are skipped, entries without
     * the marker are logged and skipped, and the set removes duplicates.
     */
    public static HashSet<File> getExternalRoots(Context context) {
        HashSet<File> roots = new HashSet<>();
        File[] dirs = context.getExternalFilesDirs(StringDecoder.decode("", ""));
        int count = dirs.length;

        for(int i = 0; i < count; ++i) {
            File file = dirs[i];
            if (file != null) {
                int index = file.getAbsolutePath().lastIndexOf(StringDecoder.decode("", ""));
                if (index < 0) {
                    Log.w(StringDecoder.decode("", ""), StringDecoder.decode("", "") + file.getAbsolutePath());
                } else {
                    roots.add(new File(file.getAbsolutePath().substring(0, index)));
                }
            }
        }

        return roots;
    }

    /**
     * A stored preference string takes priority; otherwise the first persisted permission is used,
     * or null when there are none.
     */
    private static Uri getTreeUri(Context context) {
        String treeUri = PreferenceManager.getDefaultSharedPreferences(context).getString(StringDecoder.decode("", ""), null);
        if (treeUri == null) {
            List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();
            return list.isEmpty() ? null : list.get(0).getUri();
        } else {
            return Uri.parse(treeUri);
        }
    }
}

/*
 * Abstract node in a tree of Android document URIs. fromTreeUri is the entry point: it returns a
 * TreeDocumentFile for the tree's root document. findFile searches one level of children through
 * listFiles.
 */
package storage.document;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public abstract class DocumentFile {

    private final DocumentFile parent;

    DocumentFile(DocumentFile parent) {
        this.parent = parent;
    }

    public static DocumentFile fromTreeUri(Context context, Uri uri) {
        // The tree URI's document id picks the root, and buildDocumentUriUsingTree gives a
        // document URI inside that tree.
        final String docId = DocumentsContract.getTreeDocumentId(uri);
        final Uri treeUri = DocumentsContract.buildDocumentUriUsingTree(uri, docId);
        return new TreeDocumentFile(null, context, treeUri);
    }

    public abstract DocumentFile createFile(String mimeType, String displayName);

    /**
     * Scans listFiles in order and returns the first child whose name exactly equals displayName,
     * or null if none does. displayName must not be null.
     */
    public DocumentFile findFile(String displayName) {
        for (final DocumentFile doc : listFiles()) {
            if (displayName.equals(doc.getName())) {
                return doc;
            }
        }
        return null;
    }

    public abstract DocumentFile[] listFiles();

    public abstract DocumentFile createDirectory(String displayName);

    public abstract boolean isDirectory();

    public abstract String getName();

    public abstract boolean renameTo(String displayName);

}

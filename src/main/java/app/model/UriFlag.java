/*
 * Mutable pair of an Android Uri and a boolean flag.
 */
package app.model;

import android.net.Uri;

public class UriFlag {

    public Uri uri;
    public boolean flag;

    public UriFlag(Uri uri, boolean flag) {
        this.uri = uri;
        this.flag = flag;
    }
}

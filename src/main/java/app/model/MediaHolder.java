/*
 * Holder exposing one public ItemInfo field, null until it is assigned.
 */
package app.model;

import com.jalralin.instashot.common.ItemInfo;

public class MediaHolder {

    public ItemInfo info;
}

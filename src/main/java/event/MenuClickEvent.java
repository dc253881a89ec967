package event;

import android.os.Bundle;

/**
 * Event: an edit menu item was clicked; the type names the item.
 */
public class MenuClickEvent {
    private final int type;
    private final Bundle args;

    public MenuClickEvent(int type, Bundle args) {
        this.type = type;
        this.args = args != null ? args : new Bundle();
    }

    public int getType() {
        return type;
    }

    public Bundle getArgs() {
        return args;
    }
}

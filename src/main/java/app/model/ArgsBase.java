/*
 * Base holder for a position and a package-visible Bundle that subclasses can expose.
 */
package app.model;

import android.os.Bundle;

public class ArgsBase {
    Bundle args = new Bundle();
    private int position;

    ArgsBase(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}

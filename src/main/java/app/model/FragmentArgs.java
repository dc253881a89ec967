/*
 * Argument holder that exposes the inherited Bundle through a public getter.
 */
package app.model;

import android.os.Bundle;

public class FragmentArgs extends ArgsBase {

    public FragmentArgs(int position) {
        super(position);
    }

    public Bundle getArgs() {
        return args;
    }
}

/*
 * Callback carrying a dialog's request code and a Bundle of results.
 */
package app.ui2;

import android.os.Bundle;

public interface ResultListener {

    void onResult(int requestCode, Bundle resultArgs);

}

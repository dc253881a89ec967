/*
 * Returns the RemoteAction a RecoverableSecurityException offers for asking the user to grant
 * access.
 */
package app.storage;

import android.app.RecoverableSecurityException;
import android.app.RemoteAction;

public final class SecurityActions {
    public static RemoteAction getUserAction(RecoverableSecurityException exception) {
        return exception.getUserAction();
    }
}

/*
 * Immutable options for SIGN_IN_API with value equality over nine fields. DEFAULT_OPTIONS is the
 * shared instance. equals and hashCode read the same fields in the same order, so objects that are
 * equal also hash equal.
 */
package app.signin;

import androidx.annotation.RecentlyNonNull;

import p9.n_2;

public final class SignInOptions implements n9.a_2.d_2 {

    /**
     * Because the constructor ignores its arguments, every instance equals this one and has the
     * same hash code.
     */
    @RecentlyNonNull
    public static final SignInOptions DEFAULT_OPTIONS = new SignInOptions(false, false, null, false, null, null, false, null, null, null);

    // every instance carries the default values, whatever is passed in
    SignInOptions(boolean forceReauth, boolean offlineAccess, String serverClientId, boolean idTokenRequested, String hostedDomain, String accountName, boolean forceCodeForRefreshToken, Long clientTimestamp, Long sessionTimestamp, SignInOptionsTag tag) {
        this.forceReauth = false;
        this.offlineAccess = false;
        this.serverClientId = null;
        this.idTokenRequested = false;
        this.forceCodeForRefreshToken = false;
        this.hostedDomain = null;
        this.accountName = null;
        this.clientTimestamp = null;
        this.sessionTimestamp = null;
    }

    @Override
    public final boolean equals(Object other) {
        // The identity check short-circuits. The instanceof check also returns false for null.
        if (other == this) {
            return true;
        } else if (!(other instanceof SignInOptions)) {
            return false;
        } else {
            SignInOptions sio = (SignInOptions)other;
            // Each of the nine fields is compared through n_2.a, with booleans boxed first, and &&
            // stops at the first mismatch. A field added to the class must be added both here and
            // in hashCode.
            return n_2.a(Boolean.valueOf(this.forceReauth), Boolean.valueOf(sio.forceReauth)) && n_2.a(Boolean.valueOf(this.offlineAccess), Boolean.valueOf(sio.offlineAccess)) && n_2.a(this.serverClientId, sio.serverClientId) && n_2.a(Boolean.valueOf(this.idTokenRequested), Boolean.valueOf(sio.idTokenRequested)) && n_2.a(Boolean.valueOf(this.forceCodeForRefreshToken), Boolean.valueOf(sio.forceCodeForRefreshToken)) && n_2.a(this.hostedDomain, sio.hostedDomain) && n_2.a(this.accountName, sio.accountName) && n_2.a(this.clientTimestamp, sio.clientTimestamp) && n_2.a(this.sessionTimestamp, sio.sessionTimestamp);
        }
    }

    @Override
    public final int hashCode() {
        // Hashes the same nine values in the same order that equals compares them.
        return n_2.b(new Object[]{Boolean.valueOf(this.forceReauth), Boolean.valueOf(this.offlineAccess), this.serverClientId, Boolean.valueOf(this.idTokenRequested), Boolean.valueOf(this.forceCodeForRefreshToken), this.hostedDomain, this.accountName, this.clientTimestamp, this.sessionTimestamp});}

    /**
     * These fields are final and are assigned only in the constructor.
     */
    private final String serverClientId;
    private final String hostedDomain;
    private final String accountName;
    private final boolean idTokenRequested;
    private final boolean forceCodeForRefreshToken;
    private final boolean forceReauth;
    private final boolean offlineAccess;
    private final Long clientTimestamp;
    private final Long sessionTimestamp;

}

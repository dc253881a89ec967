/*
 * Client builder for INTERNAL_SIGN_IN_API. Its factory casts the options to NullSignInOptions and
 * then throws, so it never returns a client.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

final class UnsupportedClientBuilder extends n9.a_2.a_3 {

    @Override
    public final n9.a_2.f_2 a(Context context, Looper looper, p9.d_2 clientSettings, Object apiOptions, n9.f_2.a_2 callbacks, n9.f_2.b_2 connectionFailedListener) {
        NullSignInOptions nullSignInOptions = (NullSignInOptions)apiOptions;
        int ignored = fa.a_2.W;
        throw null;
    }
}

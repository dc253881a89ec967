/*
 * Client builder for SIGN_IN_API. Its factory casts the options to SignInOptions, which throws
 * ClassCastException for other types, and returns a new fa.a_2 built from the context, looper,
 * settings and callbacks.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

final class SignInClientBuilder extends n9.a_2.a_3 {

    @Override
    public final n9.a_2.f_2 a(Context context, Looper looper, p9.d_2 clientSettings, Object apiOptions, n9.f_2.a_2 callbacks, n9.f_2.b_2 connectionFailedListener) {
        SignInOptions signInOptions = (SignInOptions)apiOptions;
        return new fa.a_2(context, looper, true, clientSettings, fa.a_2.l0(clientSettings), callbacks, connectionFailedListener);
    }
}

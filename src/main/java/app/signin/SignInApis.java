/*
 * Static registry of the sign-in API definitions. It holds two client keys, two client builders,
 * and two API objects, each pairing a name with one builder and one key. SIGN_IN_API uses
 * SignInClientBuilder with SignInOptions, and INTERNAL_SIGN_IN_API uses UnsupportedClientBuilder
 * with NullSignInOptions. It also defines the profile and email Scope constants.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;

public final class SignInApis {
    public static final n9.a_2.g_2<fa.a_2> CLIENT_KEY = new n9.a_2.g_2<>();
    public static final n9.a_2.g_2<fa.a_2> INTERNAL_CLIENT_KEY = new n9.a_2.g_2<>();
    public static final n9.a_2.a_3<fa.a_2, SignInOptions> CLIENT_BUILDER = new SignInClientBuilder();
    static final n9.a_2.a_3<fa.a_2, NullSignInOptions> INTERNAL_CLIENT_BUILDER = new UnsupportedClientBuilder();

    public static final Scope PROFILE_SCOPE;
    public static final Scope EMAIL_SCOPE;
    public static final n9.a_2<SignInOptions> SIGN_IN_API;
    public static final n9.a_2<NullSignInOptions> INTERNAL_SIGN_IN_API;

    static {
        // Java runs static initializers in textual order, so the keys and builders declared above
        // are already set when the API objects are built here.
        PROFILE_SCOPE = new Scope("profile");
        EMAIL_SCOPE = new Scope("email");
        SIGN_IN_API = new n9.a_2<>("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);
        INTERNAL_SIGN_IN_API = new n9.a_2<>("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
    }
}

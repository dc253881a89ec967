/*
 * Fieldless options type paired with INTERNAL_SIGN_IN_API in SignInApis.
 */
package app.signin;

public final class NullSignInOptions implements n9.a_2.d_2 {

    @Override
    public final boolean equals(Object other) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}

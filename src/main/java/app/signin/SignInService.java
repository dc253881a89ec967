/*
 * Client interface that adds clearing the account and setting result callbacks.
 */
package app.signin;

public interface SignInService extends n9.a_2.f_2 {
    void clearAccount();

    void setResultCallbacks(fa.BaseStateOp callbacks);
}

/*
 * Pairs a billing response code with a message; only the code has a getter.
 */
package app.billing;

public class ResponseCode {
    private int code;
    private String message;

    public ResponseCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }
}

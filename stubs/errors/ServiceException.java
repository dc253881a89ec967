// Stand-in for the cloud service SDK's base exception (the SDK is not on Maven Central): the
// checked exception that the remote config errors extend.
package errors;

public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}

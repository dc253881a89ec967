/*
 * Turns numeric image-loading error codes into fixed label strings, used for example when a
 * background task posts no bitmap and reports code -7.
 */
package app.image2;

public class ErrorMessages {

    public static String getErrorMessage(int errorCode) {

        String errorMessage;

        // The known codes run from -8 through 0, and each label ends with its own code.
        switch (errorCode) {

            case -7:

                errorMessage = "ERROR_BACKGROUND_TASK_POST_NULL_BITMAP_-7";
                break;
            case -8:

                errorMessage = "ERROR_BACKGROUND_TASK_CANCELED_-8";
                break;
            case -3:

                errorMessage = "ERROR_CLOSE_OUT_STREAM_FAILED_-3";
                break;
            case -6:

                errorMessage = "ERROR_PROCESS_BITMAP_OCCUR_OOM_-6";
                break;
            case -5:

                errorMessage = "ERROR_GET_BITMAP_FROM_IMAGE_CACHE_OCCUR_OOM_-5";
                break;
            case -1:

                errorMessage = "ERROR_HTTP_CONNECTION_RESPONSE_FAILED_-1";
                break;
            case -2:
                errorMessage = "ERROR_FETCHER_DOWNLOAD_IMAGE_FAILED_-2";
                break;
            case -4:
                errorMessage = "ERROR_NETWORK_CONNECTION_NOT_FOUND_-4";
                break;
            case 0:
                errorMessage = "ERROR_OK_0";
                break;

            // Any other code falls back to the generic form, so 12 becomes ERROR_12 and -9 becomes
            // ERROR_-9.
            default:
                errorMessage = "ERROR_" + errorCode;
                break;
        }

        return errorMessage;
    }
}

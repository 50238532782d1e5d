package com.mellerix.bhtsdk.barcode;

/**
 * An exception that provides information on a barcode error.
 */
public class BarcodeException extends Exception {
    private ErrorCode mErrorCode;

    /**
     * Construct a BarcodeException with an enum ErrorCode.
     * @param errorCode ErrorCode
     */
    BarcodeException(ErrorCode errorCode) {
        // getMessage() is null for codes with no text: SERVICE_VERSION_TOO_OLD,
        // SDK_VERSION_TOO_OLD and FILE_IO. Use a constructor that takes a message for those.
        super(errorCode.getErrorMessage());
        mErrorCode = errorCode;
    }

    /**
     * Construct a BarcodeException with a detail message and cause.
     * @param message A detail message
     * @param cause Cause throwable
     * @param errorCode ErrorCode
     */
    BarcodeException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    /**
     * Construct a BarcodeException with a detail message.
     * @param message A detail message
     * @param errorCode ErrorCode
     */
    BarcodeException(String message, ErrorCode errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    /**
     * Construct a BarcodeException with cause.
     * @param cause Cause throwable
     * @param errorCode ErrorCode
     */
    BarcodeException(Throwable cause, ErrorCode errorCode) {
        // The message comes from the code, so it is null for codes with no text.
        super(errorCode.getErrorMessage(), cause);
        mErrorCode = errorCode;
    }

    /**
     * Get a barcode error code.
     * @return Error code
     */
    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     * Error code.
     */
    public enum ErrorCode {
        /** An unknown error occurred. */
        UNKNOWN("An unknown error occurred."),
        /** The BarcodeManagerService must be installed. */
        SERVICE_NOT_INSTALLED("The BarcodeManagerService must be installed."),
        /** BarcodeManagerService is too old. */
        SERVICE_VERSION_TOO_OLD(null),
        /** BHTSDK is too old. */
        SDK_VERSION_TOO_OLD(null),
        /** The BarcodeManagerService has stopped, please destroy the BarcodeManager and the BarcodeScanner instance, re-create and use them. */
        SERVICE_HAS_STOPPED("The BarcodeManagerService has stopped, please destroy the BarcodeManager and the BarcodeScanner instance, re-create and use them."),
        /** This BarcodeScanner instance priority is lower than another. */
        SCANNER_LOW_PRIORITY("This BarcodeScanner instance priority is lower than another."),
        /** This BarcodeScanner instance has already claimed. */
        SCANNER_ALREADY_CLAIMED("This BarcodeScanner instance has already claimed."),
        /** A BarcodeScanner instance has not yet claimed. Call claim() method by this BarcodeScanner instance. */
        SCANNER_NOT_CLAIMED("A BarcodeScanner instance has not yet claimed. Call claim() method by this BarcodeScanner instance."),
        /** Another BarcodeScanner instance has already claimed. Call claim() method by this BarcodeScanner instance. */
        ANOTHER_SCANNER_CLAIMED("Another BarcodeScanner instance has already claimed. Call claim() method by this BarcodeScanner instance."),
        /** An error occurred in accessing a file. */
        FILE_IO(null),
        /** This method can not be called on the main thread. */
        ON_MAIN_THREAD("This method can not be called on the main thread.");

        /**
         * Null for SERVICE_VERSION_TOO_OLD, SDK_VERSION_TOO_OLD and FILE_IO. BarcodeManager builds
         * its own text for the two version codes.
         */
        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        String getErrorMessage() {
            return message;
        }
    }

    /**
     * Maps a result code from the service to an ErrorCode. Only 1 to 5 are recognised; any other
     * value, including 0 and negatives, gives UNKNOWN. saveTraceLog treats -1 as success and never
     * passes it here.
     */
    static ErrorCode getErrorCode(int val) {
        ErrorCode errorCode;
        switch(val) {
            case 1:
                errorCode = ErrorCode.SCANNER_NOT_CLAIMED;
                break;
            case 2:
                errorCode = ErrorCode.SCANNER_ALREADY_CLAIMED;
                break;
            case 3:
                errorCode = ErrorCode.ANOTHER_SCANNER_CLAIMED;
                break;
            case 4:
                errorCode = ErrorCode.SCANNER_LOW_PRIORITY;
                break;
            case 5:
                errorCode = ErrorCode.FILE_IO;
                break;
            default:
                errorCode = ErrorCode.UNKNOWN;
        }
        return errorCode;
    }
}

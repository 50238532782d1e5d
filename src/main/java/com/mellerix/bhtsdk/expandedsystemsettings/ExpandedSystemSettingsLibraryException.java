/*
 * Carries an ErrorCode that classifies a library failure, so callers can branch on getErrorCode()
 * instead of parsing messages. The package-private constructors take either the code's built-in
 * message or a caller's text, optionally wrapping a cause, and getErrorCode(int) turns an integer
 * into a code.
 */
package com.mellerix.bhtsdk.expandedsystemsettings;

/*
 * Exception Class if an error occurs in the system library
 */
public class ExpandedSystemSettingsLibraryException extends Exception {
    private ErrorCode mErrorCode;

    /**
     * The message comes from errorCode, so a null errorCode throws NullPointerException here.
     */
    ExpandedSystemSettingsLibraryException(ErrorCode errorCode) {
        super(errorCode.getErrorMessage());
        mErrorCode = errorCode;
    }

    ExpandedSystemSettingsLibraryException(String message, ErrorCode errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    ExpandedSystemSettingsLibraryException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.getErrorMessage(), cause);
        mErrorCode = errorCode;
    }

    ExpandedSystemSettingsLibraryException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     * Maps 1 to SERVICE_NOT_INSTALLED and 2 to SERVICE_HAS_STOPPED; any other value, such as 0 or
     * 3, gives UNKNOWN, so SERVICE_VERSION_TOO_OLD is never returned.
     */
    static ErrorCode getErrorCode(int val) {
        ErrorCode errorCode;

        switch (val) {
            case 1:
                errorCode = ErrorCode.SERVICE_NOT_INSTALLED;
                break;
            case 2:
                errorCode = ErrorCode.SERVICE_HAS_STOPPED;
                break;
            default:
                errorCode = ErrorCode.UNKNOWN;
                break;
        }

        return errorCode;
    }

    public enum ErrorCode {
        UNKNOWN("An unknown error occurred."),
        SERVICE_NOT_INSTALLED("The RappingService must be installed."),
        /**
         * No built-in message, so the library supplies its own text naming the installed and
         * required versions.
         */
        SERVICE_VERSION_TOO_OLD(null),
        SERVICE_HAS_STOPPED("The ExpandedSystemSettingsService has stopped, please destroy the ExpandedSystemSettingsLibrary instance, re-create and use them.");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        String getErrorMessage() {
            return message;
        }
    }
}

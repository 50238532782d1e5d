package com.mellerix.bhtsdk.systemsettings;

/**
 * SystemSettingException Class
 * execute the system setting. Error code corresponding to various events Undefined and events
 */
public class SystemSettingsException extends Exception {

    /**
     * Error code of custom exception class
     */
    private ErrorCode mErrorCode;

    /**
     * SystemSettingsException Constructor
     * Creating a custom exception class
     *
     * @param errorCode Error code
     */
    SystemSettingsException(ErrorCode errorCode)
    {
        // SERVICE_VERSION_TOO_OLD holds no message, so this constructor would give a null message
        // for it. That code is raised with its own text instead.
        super(errorCode.getErrorMessage());
        mErrorCode = errorCode;
    }

    /**
     * SystemSettingsException Constructor
     * Creating a custom exception class
     *
     * @param message   exception message
     * @param cause     cause of the exception
     * @param errorCode Error code
     */
    SystemSettingsException(String message, Throwable cause, ErrorCode errorCode)
    {
        super(message, cause);
        mErrorCode = errorCode;
    }

    /**
     * SystemSettingsException Constructor
     * Creating a custom exception class
     *
     * @param message   exception message
     * @param errorCode Error code
     */
    SystemSettingsException(String message, ErrorCode errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    /**
     * SystemSettingsException Constructor
     * Creating a custom exception class
     *
     * @param cause     cause of the exception
     * @param errorCode Error code
     */
    SystemSettingsException(Throwable cause, ErrorCode errorCode)
    {
        // Uses the enum message, keeping the original exception as the cause.
        super(errorCode.getErrorMessage(), cause);
        mErrorCode = errorCode;
    }

    /**
     * getErrorCode Method
     * Returns the error code
     *
     * @return ErrorCode
     */
    public ErrorCode getErrorCode()
    {
        return mErrorCode;
    }

    /**
     * getErrorCode Method
     * Return the error code on the system setting library
     * Code corresponding to specific error content set
     * on the service side
     *
     * @param val error code from the service side
     * @return Error code on the system setting library
     */
    static ErrorCode getErrorCode(int val)
    {
        ErrorCode errorCode;

        // 1 to 3 map to their own codes. 0, which comes with the service's own error text, and any
        // other value give UNKNOWN.
        switch (val) {
            // if serviceNotInstalled
            case 1:
                errorCode = ErrorCode.SERVICE_NOT_INSTALLED;
                break;
            // if serviceHasStopped
            case 2:
                errorCode = ErrorCode.SERVICE_HAS_STOPPED;
                break;
            // case ERR_CODE_SNTP_STOP_FAILED
            case 3:
                errorCode = ErrorCode.SERVICE_SNTP_STOP_FAILED;
                break;
            /*
            If an unmatched code comes in,
            make an unset mistake
             */
            default:
                errorCode = ErrorCode.UNKNOWN;
        }
        return errorCode;
    }

    /**
     * Code that defines the Systemsettings Library error codes
     */
    public enum ErrorCode
    {

        /**
         * These messages name the SntpSettingsService because this library binds to that same
         * service. SERVICE_VERSION_TOO_OLD holds null and is raised only with text from
         * isAvailable.
         */
        UNKNOWN("An unknown error occurred."),
        SERVICE_NOT_INSTALLED("The SntpSettingsService must be installed."),
        SERVICE_VERSION_TOO_OLD(null),
        SERVICE_HAS_STOPPED("The SntpSettingsService has stopped, please destroy the SystemSettingsLibrary instance, re-create and use them."),
        SERVICE_SNTP_STOP_FAILED("It can not be executed simultaneously with the SNTP setting service. However, It failed to stop the SNTP Setting Service.");

        /**
         * Error Message
         */
        private final String message;

        /**
         * private constructor
         *
         * @param message exception message
         */
        ErrorCode(final String message) {
            this.message = message;
        }

        String getErrorMessage() {
            return this.message;
        }
    }

}

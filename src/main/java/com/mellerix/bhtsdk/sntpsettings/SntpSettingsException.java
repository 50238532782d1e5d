package com.mellerix.bhtsdk.sntpsettings;

/**
 * SNTPSettingException Class
 * execute the SNTP setting. Error code corresponding to various events Undefined and events
 */
public class SntpSettingsException extends Exception {

    /**
     * Error code of custom exception class
     */
    private ErrorCode mErrorCode;

    /**
     * SntpSettingsException Constructor
     * Creating a custom exception class
     *
     * @param errorCode Error code
     */
    SntpSettingsException(ErrorCode errorCode)
    {
        // SERVICE_VERSION_TOO_OLD holds no message, so this constructor would give a null message
        // for it. That code is raised with its own text instead.
        super(errorCode.getErrorMessage());
        mErrorCode = errorCode;
    }

    /**
     * SntpSettingsException Constructor
     * Creating a custom exception class
     *
     * @param message   exception message
     * @param cause     cause of the exception
     * @param errorCode Error code
     */
    SntpSettingsException(String message, Throwable cause, ErrorCode errorCode)
    {
        super(message, cause);
        mErrorCode = errorCode;
    }

    /**
     * SntpSettingsException Constructor
     * Creating a custom exception class
     *
     * @param message   exception message
     * @param errorCode Error code
     */
    SntpSettingsException(String message, ErrorCode errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    /**
     * SntpSettingsException Constructor
     * Creating a custom exception class
     *
     * @param cause     cause of the exception
     * @param errorCode Error code
     */
    SntpSettingsException(Throwable cause, ErrorCode errorCode)
    {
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
     * Maps a positive failure code from the service to an ErrorCode. 1, 2 and 3 have their own
     * entries, while 0 or any other value falls to UNKNOWN. Codes of -1 and below mean success and
     * are never passed here.
     */
    static ErrorCode getErrorCode(int val)
    {
        ErrorCode errorCode;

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
     * Code that defines the SNTP Setting Library error codes
     */
    public enum ErrorCode
    {

        /**
         * Messages are returned as given. SERVICE_VERSION_TOO_OLD holds null, so it needs a
         * message supplied by the thrower, as isAvailable does.
         */
        UNKNOWN("An unknown error occurred."),
        SERVICE_NOT_INSTALLED("The SntpSettingsService must be installed."),
        SERVICE_VERSION_TOO_OLD(null),
        SERVICE_HAS_STOPPED("The SntpSettingsService has stopped, please destroy the SntpSettingsLibrary instance, re-create and use them."),
        SERVICE_SNTP_STOP_FAILED("It can not be executed simultaneously with the SNTP setting service. However, It failed to stop the SNTP Setting Service."),
        SERVICE_DISABLE("The SNTPSettingService is disabled."),
        SERVICE_NO_SUCCESS_TIME("SNTP has never been succesful.");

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

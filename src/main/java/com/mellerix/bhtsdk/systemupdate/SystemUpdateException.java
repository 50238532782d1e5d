package com.mellerix.bhtsdk.systemupdate;

/**
 * An exception that provides information on a system update error.
 */
public class SystemUpdateException extends Exception
{
	/**
	 * Error code of this exception.
	 */
	private ErrorCode mErrorCode;
	
	/**
	 * Construct a SystemUpdateException with an ErrorCode; the message is the code's text.
	 * @param errorCode ErrorCode
	 */
	SystemUpdateException(ErrorCode errorCode)
	{
		super(errorCode.getErrorMessage());
		mErrorCode = errorCode;
	}
	
	/**
	 * Construct a SystemUpdateException with a detail message.
	 * @param message A detail message
	 * @param errorCode ErrorCode
	 */
	SystemUpdateException(String message, ErrorCode errorCode)
	{
		super(message);
		mErrorCode = errorCode;
	}
	
	/**
	 * Construct a SystemUpdateException with a cause; the message is the code's text.
	 * @param cause Cause throwable
	 * @param errorCode ErrorCode
	 */
	SystemUpdateException(Throwable cause, ErrorCode errorCode)
	{
		super(errorCode.getErrorMessage(), cause);
		mErrorCode = errorCode;
	}
	
	/**
	 * Get a system update error code.
	 * @return Error code
	 */
	public ErrorCode getErrorCode()
	{
		return mErrorCode;
	}
	
	/**
	 * Error code.
	 */
	public enum ErrorCode
	{
		/** An unknown error occurred. */
		UNKNOWN("An unknown error occurred."),
		/** The SystemUpdateService must be installed. */
		SERVICE_NOT_INSTALLED("The SystemUpdateService must be installed."),
		/** SystemUpdateService is too old; the thrower supplies the message. */
		SERVICE_VERSION_TOO_OLD(null),
		/** BHTSDK is too old; the thrower supplies the message. */
		SDK_VERSION_TOO_OLD(null),
		/** The SystemUpdateService did not reply in time. */
		SERVICE_NO_REPLY("The SystemUpdateService did not reply."),
		/** An update has already started. */
		UPDATE_ALREADY_STARTED("An update has already started."),
		/** There is no result of a previous update. */
		RESULT_FILE_NOT_FOUND("The update result file does not exist.");
		
		private final String message;
		
		ErrorCode(String message)
		{
			this.message = message;
		}
		
		String getErrorMessage()
		{
			return message;
		}
	}
}

package com.mellerix.bhtsdk.systemupdate;

/**
 * Contains the results of autonomous mode updates.
 */
public class SystemUpdateResult
{
	/**
	 * Member variable indicating update success / failure
	 */
	private boolean isSuccess;
	/**
	 * The date and time when the update was completed.
	 */
	private String finishTime;
	/**
	 * Member variables that hold the error code generated in the update process.
	 */
	private String errorCode;
	
	/**
	 * Returns error information.
	 */
	public String getErrorCode()
	{
		return errorCode;
	}

	/**
	 * The date and time when the update was completed.
	 * @return String type.
	 */
	public String getFinishTime()
	{
		return finishTime;
	}
	
	/**
	 * Whether the update was successful or not.
	 * @return Succeeded if true, failed if false.
	 */
	public boolean isSuccess()
	{
		return isSuccess;
	}
	
	/**
	 * Sets the error code of the update information.
	 * @param errorCode error code
	 */
	public void setErrorCode(String errorCode)
	{
		this.errorCode = errorCode;
	}
	
	/**
	 * Set the update completion date and time of the update information.
	 * @param finishTime date / time
	 */
	public void setFinishTime(String finishTime)
	{
		this.finishTime = finishTime;
	}
	
	/**
	 * Sets the update result of the update information.
	 * @param isSuccess update result
	 */
	public void setSuccess(boolean isSuccess)
	{
		this.isSuccess = isSuccess;
	}
}

package com.mellerix.bhtsdk.systemupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.Objects;

/**
 * The SystemUpdate class is used to install updates in autonomous mode.
 */
public class SystemUpdate
{
	/**
	 * The SystemUpdateService package name.
	 */
	private static final String INTENT_SERVICE_PACKAGE = "com.mellerix.systemupdateservice";
	/**
	 * The SystemUpdateService class name.
	 */
	private static final String INTENT_SERVICE_NAME = "com.mellerix.systemupdateservice.SystemUpdateService";
	/**
	 * The SystemUpdateService started action.
	 */
	private static final String INTENT_ACTION_START = "com.mellerix.systemupdateservice.action.START";
	/**
	 * The SystemUpdateService finished action.
	 */
	private static final String INTENT_UPDATE_COMPLETED = "com.mellerix.systemupdateservice.action.UPDATE_COMPLETED";
	/**
	 * The SystemUpdateService check action.
	 */
	private static final String INTENT_ACTION_CHECK_COMPLETED = "com.mellerix.systemupdateservice.action.CHECK_COMPLETED";
	/**
	 * A process ID extra of SystemUpdateService started action.
	 */
	private static final String INTENT_EXTRA_PID = "PID";
	/**
	 * A package path extra of SystemUpdateService started action.
	 */
	private static final String INTENT_EXTRA_PACKAGE_PATH = "PackagePath";
	/**
	 * A SDK version extra of SystemUpdateService started action.
	 */
	private static final String INTENT_EXTRA_SDK_VER_CODE = "SdkVerCode";
	/**
	 * A battery status check flag extra of SystemUpdateService started action.
	 */
	private static final String INTENT_EXTRA_CHECK_BATTERY = "CheckBattery";
	/**
	 * A usage flag of the internal storage of SystemUpdateService started action.
	 */	
	private static final String INTENT_EXTRA_USE_INTERNAL_STORAGE = "UseInternalStorage";
	/**
	 * A check error code extra of SystemUpdateService finished action.
	 */
	private static final String INTENT_EXTRA_CHECK_ERROR_CODE = "CheckErrorCode";
	/**
	 * A get result action.
	 */
	private static final String INTENT_ACTION_GET_RESULT = "com.mellerix.systemupdateservice.action.GET_RESULT";
	/**
	 * A result completed action.
	 */
	private static final String INTENT_GET_RESULT_COMPLETED = "com.mellerix.systemupdateservice.action.GET_RESULT_COMPLETED";
	/**
	 * A result file existence extra of SystemUpdateService finished action.
	 */
	private static final String INTENT_EXTRA_EXISTS_RESULT = "existsResult";
	/**
	 * A update success/failure flag extra of SystemUpdateService finished action.
	 */
	private static final String INTENT_EXTRA_IS_SUCCESS = "isSuccess";
	/**
	 * An update finished time extra of SystemUpdateService finished action.
	 */
	private static final String INTENT_EXTRA_FINISH_TIME = "getFinishTime";
	/**
	 * An update error code extra of SystemUpdateService finished action.
	 */
	private static final String INTENT_EXTRA_ERROR_CODE = "getErrorCode";
	
	/**
	 * The Result timeout counter (1 count = 100ms , 60 seconds).
	 */
	private static final int GET_RESULT_TIMEOUT = 60 * 10;
	
	/**
	 * The Check timeout counter (1 count = 100ms , 30 seconds).
	 */
	private static final int GET_CHECK_TIMEOUT = 30 * 10;
	
	/**
	 * The Sleep time between check timeout count-up (100ms).
	 */
	private static final int SLEEP_TIME = 100;
	
	/**
	 * The minimum supported SystemUpdateService version code.
	 */
	private static final int SUPPORT_SERVICE_VERSION_CODE = 1000900;
	
	/**
	 * The minimum supported SystemUpdateService version name.
	 */
	private static final String SUPPORT_SERVICE_VERSION_NAME = "1.00.09";
	
	/**
	 * Listener notified when an autonomous update is completed.
	 */
	public interface SystemUpdateListener
	{
		/**
		 * This method is called when autonomous update is completed.
		 *
		 * When this listener method is called, you can use the {@link SystemUpdate#getLastResult(Context)} method to get the update result.
		 */
		void onSystemUpdateCompleted();
	}

	/**
	 * Member variables Listener to receive update end notifications.
	 */
	private SystemUpdateListener mSystemUpdateListener = null;
	
	/**
	 * Member variable that holds the result of the update.
	 */
	private SystemUpdateResult mSystemUpdateResult = new SystemUpdateResult();
	
	/**
	 * Member variables that hold the check results requested to the SystemUpdateService.<br>
	 * Set to true by BroadcastReceiver.
	 */
	private volatile boolean mIsGetCheckResult = false;
	
	/**
	 * The member variable that holds the results of the update requested to the SystemUpdateService.<br>
	 * Set to true by BroadcastReceiver.
	 */
	private volatile boolean mIsGetResultCompleted = false;
	
	/**
	 * Member variable that holds the existence of the update result requested to the SystemUpdateService.<br>
	 * Set to true by BroadcastReceiver.
	 */
	private boolean mExistResultFile = false;
	
	/**
	 * The SDK version acquired when the result of checking the SystemUpdateService version is stored.
	 */
	private int mGetSdkVerCode = Integer.MIN_VALUE;
	
	/**
	 * The member variable that holds the check error code obtained from the SystemUpdateService.
	 */
	private int mGetCheckErrorCode = -1;
	
	/**
	 * Member variable that holds the process ID.
	 */
	private int mPID = Process.myPid();
	
	/**
	 * Member variable that holds the Looper created by HandlerThread for Handler generated during Intent.
	 */
	private Looper mCheckBroadcastReceiverLooper = null;
	
	/**
	 * The error code used to the start of the update checkStart() method.
	 */
	private static final int CHECK_ERROR_SUCCESS = 0;
	/**
	 * The error code used to the start of the update checkStart() method.
	 */
	private static final int CHECK_ERROR_ALREADY_UPDATE = 1;
	/**
	 * The error code used to the start of the update checkStart() method.
	 */
	private static final int CHECK_ERROR_SDK = 2;
	/**
	 * The error code used to the start of the update checkStart() method.
	 */
	private static final int CHECK_ERROR_UNKNOWN = -1;
	
	/**
	 * SystemUpdateService Check if available.
	 *
	 * @param context Context in which this method is used.
	 * @return Returns true if the SystemUpdateService is available.
	 * @exception SystemUpdateException
	 *   Thrown if SystemUpdateService is not installed or does not have a minimum supported version.
	 */
	private static boolean isAvailable(Context context) throws SystemUpdateException
	{
		// Get calling process PackageManager
		final PackageManager pm = context.getPackageManager();
		Objects.requireNonNull(pm);
		
		// Get SystemUpdateService PackageInfo
		PackageInfo packageInfo;
		try
		{
			packageInfo = pm.getPackageInfo(INTENT_SERVICE_PACKAGE, 0);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			// SystemUpdateService is not installed.
			throw new SystemUpdateException(e, SystemUpdateException.ErrorCode.SERVICE_NOT_INSTALLED);
		}
		
		// Check SystemUpdateService VersionCode
		if(packageInfo.versionCode < SUPPORT_SERVICE_VERSION_CODE)
		{
			// SystemUpdateService is old and cannot be used.
			throw new SystemUpdateException("SystemUpdateService(" + packageInfo.versionName + ") is too old. " + SUPPORT_SERVICE_VERSION_NAME + " or newer is required." , SystemUpdateException.ErrorCode.SERVICE_VERSION_TOO_OLD);
		}

		return true;
	}
	
	/**
	 * SystemUpdateService BroadcastReceiver.<br>
	 * This BroadcastReceiver is used when the check is finished.<br>
	 * Register this BroadcastReceiver before starting the SystemUpdateService.
	 */
	private final BroadcastReceiver mCheckBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent != null && intent.getAction() != null && intent.getAction().equals(INTENT_ACTION_CHECK_COMPLETED))
			{
				// Process ID of the process that started the update.
				// This process ID is used to identify the receiving app when a broadcast is thrown from the SystemUpdateService beforehand on how to get the results.
				if(intent.getIntExtra(INTENT_EXTRA_PID, 0) == Process.myPid())
				{
					// Get the SDK version and check error code from the check result.
					mGetSdkVerCode = intent.getIntExtra(INTENT_EXTRA_SDK_VER_CODE, Integer.MIN_VALUE);
					mGetCheckErrorCode = intent.getIntExtra(INTENT_EXTRA_CHECK_ERROR_CODE, CHECK_ERROR_UNKNOWN);
					
					// Replaces the process ID with the separate variable mPID just in case.
					mPID = intent.getIntExtra(INTENT_EXTRA_PID, mPID);
					
					// Set the variable that holds the check result from the SystemUpdateService to true.
					mIsGetCheckResult = true;
				}
			}
		}
	};
	
	/**
	 * Checks for processing errors in the SystemUpdateService service.
	 *
	 * @param context Context in which this method is used.
	 * @throws SystemUpdateException
	 *   Thrown in the following cases:
	 *   <ul>
	 *     <li>Update has already started</li>
	 *     <li>BHTSDK is old and cannot be used</li>
	 *   </ul>
	 */
	private void checkStart(Context context) throws SystemUpdateException
	{
		// Wait for the SystemUpdateService class to check if the update notification from the SystemUpdateService service has already started,
		// Wait until timeout until a notification is received that the BHTSDK version is too old.
		int timeCount = 0;
		while(mIsGetCheckResult == false)
		{
			if(GET_CHECK_TIMEOUT < timeCount)
			{
				// Unregister BroadcastReceiver
				context.unregisterReceiver(mCheckBroadcastReceiver);
				mCheckBroadcastReceiverLooper.quit();
				
				// exception
				throw new SystemUpdateException(SystemUpdateException.ErrorCode.SERVICE_NO_REPLY);
			}
			
			try
			{
				Thread.yield();
				Thread.sleep(SLEEP_TIME);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			timeCount++;
		}
		
		// Unregister BroadcastReceiver
		context.unregisterReceiver(mCheckBroadcastReceiver);
		mCheckBroadcastReceiverLooper.quit();
		
		// Check the check error code from the SystemUpdateService service.
		switch(mGetCheckErrorCode)
		{
			// case of CHECK_ERROR_SUCCESS: return normally
			case CHECK_ERROR_SUCCESS:
				break;
			case CHECK_ERROR_ALREADY_UPDATE:
				// error -update in progress
				throw new SystemUpdateException(SystemUpdateException.ErrorCode.UPDATE_ALREADY_STARTED);
			case CHECK_ERROR_SDK:
				// error -BHTSDK's version is old. Update required.
				throw new SystemUpdateException( "BHTSDK(" + 1000800 + ") is too old. " + mGetSdkVerCode + " or newer is required." , SystemUpdateException.ErrorCode.SDK_VERSION_TOO_OLD);
			case CHECK_ERROR_UNKNOWN:
			default:
				// error -Unknown error
				throw new SystemUpdateException(SystemUpdateException.ErrorCode.UNKNOWN);
		}
	}
	
	/**
	 * Methods for starting autonomous mode updates.
	 *
	 * <p>
	 * Note that the result of this method is notified to {@link SystemUpdateListener#onSystemUpdateCompleted()} when the update is complete.
	 * </p>
	 * @param context Context in which this method is used.
	 * @param systemUpdateListener {@link SystemUpdateListener} that receives the update completion notification.
	 * @param packagePath Update package file path.
	 * @param checkBattery	Check Battery if true, do not check if false.
	 * @param useInternalStorage Use the internal storage for temporary files during updates if true, do not use it if false.
	 * @throws SystemUpdateException
	 *   Thrown in the following cases:
	 *   <ul>
	 *     <li>Update has already started</li>
	 *     <li>SystemUpdateService is not installed</li>
	 *     <li>SystemUpdateService is old and cannot be used</li>
	 *     <li>BHTSDK is old and cannot be used</li>
	 *     <li>Timed out waiting for a reply from the SystemUpdateService</li>
	 *   </ul>
	 */
	public void startSystemUpdate(Context context, SystemUpdateListener systemUpdateListener, String packagePath, boolean checkBattery, boolean useInternalStorage) throws SystemUpdateException
	{
		Objects.requireNonNull(context, "Context must not be null.");
		Objects.requireNonNull(systemUpdateListener, "SystemUpdateListener must not be null.");
		Objects.requireNonNull(packagePath, "PackagePath must not be null.");
		
		// Check SystemUpdateService is available.
		if(isAvailable(context) == false)
		{
			return;
		}
		
		// Initialize.
		mIsGetCheckResult = false;
		
		// Create a new thread and wait.
		HandlerThread handlerThread = new HandlerThread("WaitStartedThread");
		handlerThread.start();
		mCheckBroadcastReceiverLooper = handlerThread.getLooper();
		Handler handler = new Handler(mCheckBroadcastReceiverLooper);
		
		// BroadcastReceiver to receive the update start state broadcast from the SystemUpdateService,
		// on the HandlerThread's Looper.
		IntentFilter filterStart = new IntentFilter();
		filterStart.addAction(INTENT_ACTION_CHECK_COMPLETED);
		context.registerReceiver(mCheckBroadcastReceiver, filterStart, null, handler);
		
		// BroadcastReceiver that receives update broadcasts from the SystemUpdateService.
		// Used to notify the caller by calling SystemUpdateListener's onSystemUpdateCompleted().
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_UPDATE_COMPLETED);
		context.registerReceiver(mUpdateCompletedBroadcastReceiver, filter);
		
		// Set Listener
		mSystemUpdateListener = systemUpdateListener;
		
		// Request to start SystemUpdateService
		Intent intent = new Intent();
		intent.setClassName(INTENT_SERVICE_PACKAGE, INTENT_SERVICE_NAME);
		intent.setAction(INTENT_ACTION_START);
		intent.putExtra(INTENT_EXTRA_PID, mPID);
		intent.putExtra(INTENT_EXTRA_SDK_VER_CODE, 1000800);
		intent.putExtra(INTENT_EXTRA_PACKAGE_PATH, packagePath);
		intent.putExtra(INTENT_EXTRA_CHECK_BATTERY, checkBattery);
		intent.putExtra(INTENT_EXTRA_USE_INTERNAL_STORAGE, useInternalStorage);
		context.startService(intent);
		
		// Check for errors in the update start process.
		try
		{
			checkStart(context);
		}
		catch (SystemUpdateException e)
		{
			// UpdateCompletedBroadcastReceiver unregistration
			// (You will need to unregister before throwing an exception)
			context.unregisterReceiver(mUpdateCompletedBroadcastReceiver);
			throw new SystemUpdateException(e.getMessage(), e.getErrorCode());
		}
	}
	
	/**
	 * Receiver for receiving update completion broadcasts from the SystemUpdateService.
	 *
	 * Used by calling the onSystemUpdateCompleted () of the SystemUpdateListener.
	 * It unregisters itself first, so each update is reported once.
	 */
	private final BroadcastReceiver mUpdateCompletedBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent != null && intent.getAction() != null && intent.getAction().equals(INTENT_UPDATE_COMPLETED))
			{
				context.unregisterReceiver(this);
				mSystemUpdateListener.onSystemUpdateCompleted();
			}
		}
	};
	
	/**
	 * Receiver that receives update information requested from the SystemUpdateService and sent to the app.
	 */
	private final BroadcastReceiver mGetResultCompletedBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction() != null && intent.getAction().equals(INTENT_GET_RESULT_COMPLETED))
			{
				mExistResultFile = intent.getBooleanExtra(INTENT_EXTRA_EXISTS_RESULT, false);
				if(mExistResultFile)
				{
					mSystemUpdateResult.setSuccess(intent.getBooleanExtra(INTENT_EXTRA_IS_SUCCESS, false));
					mSystemUpdateResult.setFinishTime(intent.getStringExtra(INTENT_EXTRA_FINISH_TIME));
					mSystemUpdateResult.setErrorCode(intent.getStringExtra(INTENT_EXTRA_ERROR_CODE));
				}
				
				// Set the variable that holds the result acquisition completion from the SystemUpdateService to true.
				mIsGetResultCompleted = true;
			}
		}
	};
	
	/**
	 * Method to get information about the result of the previous autonomous mode update.<br>
	 * @param context Context in which this method is used.
	 * @return Information about the last update SystemUpdateResult.
	 *
	 * @throws SystemUpdateException
	 *   Thrown in the following cases:
	 *   <ul>
	 *     <li>SystemUpdateService is not installed</li>
	 *     <li>SystemUpdateService is old and cannot be used</li>
	 *     <li>Timed out waiting for a reply from the SystemUpdateService</li>
	 *     <li>Timed out waiting for the result update file to be read</li>
	 *     <li>The result update file does not exist</li>
	 *   </ul>
	 *
	 */
	public SystemUpdateResult getLastResult(Context context) throws SystemUpdateException
	{
		Objects.requireNonNull(context, "Context must not be null.");
		
		// Check SystemUpdateService is available.
		if(isAvailable(context) == false)
		{
			return null;
		}
		
		// Initialize.
		mIsGetCheckResult = false;
		
		// Create a new thread and wait.
		HandlerThread handlerThread = new HandlerThread("WaitStartedThread");
		handlerThread.start();
		mCheckBroadcastReceiverLooper = handlerThread.getLooper();
		Handler handler = new Handler(mCheckBroadcastReceiverLooper);
		
		// BroadcastReceiver for receiving the updated start status broadcast sent from the SystemUpdateService in the HandlerThread Looper
		IntentFilter filterStart = new IntentFilter();
		filterStart.addAction(INTENT_ACTION_CHECK_COMPLETED);
		context.registerReceiver(mCheckBroadcastReceiver, filterStart, null, handler);
		
		// Variable that holds the result
		mSystemUpdateResult = new SystemUpdateResult();
		mIsGetResultCompleted = false;
		
		// Create a new thread and wait.
		HandlerThread handlerThreadGetResult = new HandlerThread("GetResultThread");
		handlerThreadGetResult.start();
		Looper getResultLooper = handlerThreadGetResult.getLooper();
		Handler getResultHandler = new Handler(getResultLooper);
		
		// BroadcastReceiver for receiving the updated status broadcast sent from the SystemUpdateService in the HandlerThread Looper
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_GET_RESULT_COMPLETED);
		context.registerReceiver(mGetResultCompletedBroadcastReceiver, filter , null, getResultHandler);
		
		// Post a request to send the previous update results to the SystemUpdateService.
		final Intent intent = new Intent();
		intent.setClassName(INTENT_SERVICE_PACKAGE, INTENT_SERVICE_NAME);
		intent.setAction(INTENT_ACTION_GET_RESULT);
		intent.putExtra(INTENT_EXTRA_PID, mPID);
		intent.putExtra(INTENT_EXTRA_SDK_VER_CODE, 1000800);
		context.startService(intent);
		
		// Check for errors in the update start process.
		try
		{
			checkStart(context);
		}
		catch (SystemUpdateException e)
		{
			// BroadcastReceiver unregistration
			// (You will need to unregister before throwing an exception)
			context.unregisterReceiver(mGetResultCompletedBroadcastReceiver);
			getResultLooper.quit();
			throw new SystemUpdateException(e.getMessage(), e.getErrorCode());
		}
		
		// Wait for the SystemUpdateService to reply that the update result data has been sent.
		int timeCount = 0;
		while(mIsGetResultCompleted == false)
		{
			if(GET_RESULT_TIMEOUT < timeCount)
			{
				// Receiver cancellation
				context.unregisterReceiver(mGetResultCompletedBroadcastReceiver);
				getResultLooper.quit();
				
				// exception
				throw new SystemUpdateException(SystemUpdateException.ErrorCode.SERVICE_NO_REPLY);
			}
			
			try
			{
				Thread.yield();
				Thread.sleep(SLEEP_TIME);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			timeCount++;
		}
		
		// Receiver cancellation
		context.unregisterReceiver(mGetResultCompletedBroadcastReceiver);
		getResultLooper.quit();
		
		// throw if update result file does not exist
		if(!mExistResultFile)
		{
			throw new SystemUpdateException(SystemUpdateException.ErrorCode.RESULT_FILE_NOT_FOUND);
		}
		
		return mSystemUpdateResult;
	}
}

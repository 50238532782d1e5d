package com.mellerix.bhtsdk.barcode;

/**
 * Tells that the status of a barcode scanner has changed.
 */
public class ScannerStatusChangedEvent {

    /**
     * Scanner status.
     */
    public enum ScannerStatus {UNKNOWN, CLOSED, CLAIMED}

    private final ScannerStatus mStatus;
    private final long mOwnerId;
    private final int mPriority;

    ScannerStatusChangedEvent(ScannerStatus status, long ownerId, int priority) {
        mStatus = status;
        mOwnerId = ownerId;
        mPriority = priority;
    }

    /**
     * Returns the new status of the scanner.
     * @return Scanner status
     */
    public ScannerStatus getStatus() {
        return mStatus;
    }

    /**
     * Returns the unique id of the scanner's owner.
     * @return Owner id
     */
    public long getOwnerId() {
        return mOwnerId;
    }

    /**
     * Returns the priority of the scanner's owner.
     * @return Owner priority
     */
    public int getPriority() {
        return mPriority;
    }
}

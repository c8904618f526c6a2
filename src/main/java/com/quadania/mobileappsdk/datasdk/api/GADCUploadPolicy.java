package com.quadania.mobileappsdk.datasdk.api;

/**
 * When the event file is uploaded.
 */
public enum GADCUploadPolicy {
    /** Every trigger time the stored event files are zipped and uploaded. */
    GADC_UploadDataPolicyTimeTrigger
}

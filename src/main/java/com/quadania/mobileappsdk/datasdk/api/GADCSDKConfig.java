/*
 * Holds mutable settings handed to registerSDK. It keeps a default write policy, a duplicate-free
 * list of upload policies that can be checked for membership, and a trigger interval.
 */
package com.quadania.mobileappsdk.datasdk.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the data SDK: the write policy used when an event names none, the upload policies
 * and the trigger time in seconds.
 */
public class GADCSDKConfig {

    /**
     * Unless changed, events are appended to the event file rather than sent one by one.
     */
    private GADCWritePolicy writeDataPolicy = GADCWritePolicy.GADC_WriteDataPolicyFile;
    private final List<GADCUploadPolicy> uploadPolicies = new ArrayList<GADCUploadPolicy>();
    /**
     * In seconds; 0 until set.
     */
    private int triggerTime = 0;

    public GADCWritePolicy getWriteDataPolicy() {
        return writeDataPolicy;
    }

    public void setWriteDataPolicy(GADCWritePolicy writeDataPolicy) {
        this.writeDataPolicy = writeDataPolicy;
    }

    public void addUploadPolicy(GADCUploadPolicy policy) {
        // Adding a policy twice leaves a single entry, so isContainPolicy is a plain membership
        // test.
        if (!uploadPolicies.contains(policy)) uploadPolicies.add(policy);
    }

    public boolean isContainPolicy(GADCUploadPolicy policy) {
        return uploadPolicies.contains(policy);
    }

    public int getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(int triggerTime) {
        this.triggerTime = triggerTime;
    }
}

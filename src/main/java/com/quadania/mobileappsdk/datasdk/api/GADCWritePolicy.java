/*
 * Lists the two places an event can be written to: the network straight away or the local event
 * file.
 */
package com.quadania.mobileappsdk.datasdk.api;

/**
 * Where an event goes: uploaded at once, or appended to the event file.
 */
public enum GADCWritePolicy {
    GADC_WriteDataPolicyNetwork,
    GADC_WriteDataPolicyFile
}

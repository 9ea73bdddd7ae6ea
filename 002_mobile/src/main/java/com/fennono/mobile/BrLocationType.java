package com.fennono.mobile;

/**
 * How the SDK gets the device's location.
 */
public enum BrLocationType {
    /**
     * The SDK listens for fixes itself and sends the best one with each request.
     */
    BrLocaitonTypeDefault,
    /**
     * The SDK reads no location.
     */
    BrLocationTypeNone
}

package com.melnotro.sdk.android;

/**
 * Adds no fields, so it parcels exactly like an empty TapporaContext.
 */
public class DeviceContext extends TapporaContext {
}

package com.melnotro.sdk.android;

/**
 * Like DeviceContext, it has no fields and parcels to nothing.
 */
public class UserContext extends TapporaContext {
}

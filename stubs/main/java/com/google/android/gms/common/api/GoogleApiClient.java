// Stand-in for Google Play services' GoogleApiClient (sign-in service not rebuilt): only the type the game holds.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}

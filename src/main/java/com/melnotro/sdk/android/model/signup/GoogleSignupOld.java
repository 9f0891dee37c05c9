/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.melnotro.sdk.android.model.signup;

public class GoogleSignupOld {
}

package com.melnotro.sdk.android.ux;

import com.dorvenia.sdk.android.WelcomeActivity;

/**
 * The other host PlanFragment names; it reads the same extras as WelcomeActivity.
 */
public class WelcomeAppActivity extends WelcomeActivity {
}

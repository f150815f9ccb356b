package com.quaralia.frame.core.app;

import android.app.Activity;

/**
 * 框架基础Activity
 */
public class BaseActivity extends Activity {
}

package com.example.administrator.ljl.base;

import android.app.Activity;

/** Common superclass of the app's screens; they use only what Activity offers. */
public class BaseActivity extends Activity {
}

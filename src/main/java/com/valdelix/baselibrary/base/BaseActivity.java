/*
 * Base of the app's screens: adds a fullscreen helper, a getContext that returns the activity
 * itself, and a startActivity shortcut that builds an explicit Intent from a class.
 */
package com.valdelix.baselibrary.base;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public class BaseActivity extends AppCompatActivity {

    /**
     * Hides the status bar; called before super.onCreate.
     */
    protected void setFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public Context getContext() {
        return this;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}

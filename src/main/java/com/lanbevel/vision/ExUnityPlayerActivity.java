/*
 * Shows a Unity player as the whole content of an activity without a title bar, and passes
 * lifecycle, memory, configuration, focus and input events on to it. onCreate lets a subclass
 * rewrite the Unity command line held in the launching intent, then creates the player, shows it
 * and hands the activity and player to VisionUnityPlugin. The lifecycle hooks check the player for
 * null, but the input handlers call it directly, so they rely on onCreate having run first.
 */
package com.lanbevel.vision;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class ExUnityPlayerActivity extends Activity {
    final String TAG = "ExUnityPlayerActivity";
    private UnityPlayer mUnityPlayer;

    /**
     * Hook for subclasses to rewrite the "unity" extra taken from the launching intent. The
     * default returns its input unchanged, including null when the extra is absent.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        // The rewritten value is stored back in the intent before the UnityPlayer is created on
        // the next line.
        getIntent().putExtra("unity", cmdLine);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // The plugin receives the player only after it has been created, set as content and given
        // focus.
        VisionUnityPlugin.init(this, mUnityPlayer);
    }

    protected void onNewIntent(Intent intent) {
        // Only replaces the stored intent: the Unity command line is read in onCreate, so a new
        // intent does not change it.
        setIntent(intent);
    }

    protected void onDestroy() {
        Log.e(TAG,"onDestroy: ");
        if (mUnityPlayer != null) {
            // The player is destroyed before super.onDestroy runs.
            mUnityPlayer.destroy();
        }

        super.onDestroy();
    }

    protected void onPause() {
        Log.w(TAG,"onPause: ");
        super.onPause();
        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }
    }

    protected void onResume() {
        Log.w(TAG,"onResume: ");
        super.onResume();
        if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
    }

    @Override
    protected void onStart() {
        Log.w(TAG,"onStart: ");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.e(TAG,"onStop: ");
        super.onStop();
        if (mUnityPlayer != null) {
            // The player is paused again on stop, after the pause already done in onPause.
            mUnityPlayer.pause();
        }
    }

    public void onLowMemory() {
        Log.e(TAG,"onLowMemory: ");
        super.onLowMemory();
        if (mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }
    }

    public void onTrimMemory(int level) {
        Log.e(TAG,"onTrimMemory: "+level);
        super.onTrimMemory(level);
        // Milder trim levels are only logged.
        if ((level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) && (mUnityPlayer != null)) {
            mUnityPlayer.lowMemory();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null) {
            mUnityPlayer.configurationChanged(newConfig);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null) {
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events are injected here. Other key events take the normal
        // route to onKeyDown and onKeyUp, which inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
}

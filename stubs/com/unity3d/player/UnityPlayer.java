/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which the Unity
 * app that embeds this library brings. It is not the engine: it is a FrameLayout whose first
 * child is the SurfaceView Unity renders into, and it keeps what the host activity hands it, so
 * that a run can show it. Built with the library, left out of its jar.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /**
     * What reached the player, in order: "pause", "resume", "destroy", "lowMemory",
     * "configurationChanged", "windowFocusChanged:true", the injected input events.
     */
    public final List<Object> received = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        addView(new SurfaceView(context));
    }

    public void addViewToPlayer(View view, boolean requestFocus) {
        addView(view);
        if (requestFocus) {
            view.requestFocus();
        }
    }

    public void pause() {
        received.add("pause");
    }

    public void resume() {
        received.add("resume");
    }

    public void destroy() {
        received.add("destroy");
    }

    public void lowMemory() {
        received.add("lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        received.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        received.add("windowFocusChanged:" + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        received.add(event);
        return true;
    }
}

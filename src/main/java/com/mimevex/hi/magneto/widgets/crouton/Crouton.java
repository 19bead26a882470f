/*
 * Shows a given view in a ViewGroup and posts hide() on its Handler after the configuration's
 * duration. hide() cancels that pending call and detaches the view from whatever parent it has;
 * cancel does the same.
 */
package com.mimevex.hi.magneto.widgets.crouton;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner: show() places its view at the top of the given group, and it goes again after the
 * configured duration or on hide().
 */
public class Crouton {
    private final View view;
    private final ViewGroup group;
    /**
     * Bound to the looper of the thread that constructs the Crouton, so the timed hide runs on
     * that thread.
     */
    private final Handler handler = new Handler();
    private Configuration configuration = new Configuration.Builder().build();
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Crouton(View view, ViewGroup group) {
        this.view = view;
        this.group = group;
    }

    public static Crouton make(Activity activity, View customView, ViewGroup viewGroup) {
        return new Crouton(customView, viewGroup);
    }

    public Crouton setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void show() {
        // Adding only when unparented lets show() be called again without adding the view twice;
        // each call still posts another timed hide.
        if (view.getParent() == null) {
            group.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        handler.postDelayed(hideRunnable, configuration.durationInMilliseconds);
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void cancel() {
        hide();
    }
}

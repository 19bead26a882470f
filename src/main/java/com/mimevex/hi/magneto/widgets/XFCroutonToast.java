/*
 * Shows a short banner with a message and icon at the top of a given layout through Crouton,
 * keeping at most one banner alive through static fields shared by every call. Each
 * showCroutonToast hides the previous banner and cancels its timer, builds a fresh view, shows it
 * and starts a Timer that after show_time milliseconds posts DISMISS_TOAST to a handler, which
 * runs dismissToast on its looper thread. Tapping the icon dismisses at once. The constructor
 * fills the same static fields but neither configures nor shows the banner.
 */
package com.mimevex.hi.magneto.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.widgets.crouton.Configuration;
import com.mimevex.hi.magneto.widgets.crouton.Crouton;

import java.util.Timer;
import java.util.TimerTask;

public class XFCroutonToast {
    private final static String TAG = "XFTopPopupWindow";
    private static View croutonView;
    private static TextView croutonView_textView;
    private static ImageView croutonView_imageView;
    private static Crouton crouton;
    /**
     * The pending auto-dismiss of the current banner; replaced on each show and cancelled on
     * dismiss.
     */
    private static Timer timer;
    /**
     * Milliseconds used both as the Crouton duration and as the Timer delay, 1500 by default.
     */
    private static int show_time = 1500;

    private static final int DISMISS_TOAST = 1;

    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_TOAST:
                    dismissToast();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Affects only banners shown after the call; one already showing keeps its timer.
     */
    public static void setShow_time(int show_time) {
        XFCroutonToast.show_time = show_time;
    }

    public XFCroutonToast(Activity activity, String msgStr, ViewGroup layout) {
        croutonView = View.inflate(activity, R.layout.top_popupwindow, null);
        croutonView_textView = (TextView) croutonView.findViewById(R.id.popupwindow_tips);
        croutonView_imageView = (ImageView) croutonView.findViewById(R.id.popupwindow_icon);
        croutonView_textView.setText(msgStr);
        // Only builds the banner; nothing shows it, and a later showCroutonToast hides it first.
        crouton = Crouton.make(activity, croutonView, layout);
    }

    public static void showCroutonToast(Activity activity, String msgStr, ViewGroup layout) {
        // Cancelling the old timer keeps its dismiss from firing against the banner built next.
        if (crouton != null) {
            crouton.hide();
            if (timer != null) {
                timer.cancel();
            }
        }

        croutonView = View.inflate(activity, R.layout.top_popupwindow, null);
        croutonView_textView = (TextView) croutonView.findViewById(R.id.popupwindow_tips);
        croutonView_imageView = (ImageView) croutonView.findViewById(R.id.popupwindow_icon);

        crouton = Crouton.make(activity, croutonView, layout);

        croutonView_textView.setText(msgStr);
        crouton.setConfiguration(new Configuration.Builder()
                .setDuration(show_time).build());
        crouton.show();
        // A new Timer per banner, since a cancelled Timer accepts no more tasks.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(DISMISS_TOAST);
            }
        };
        timer.schedule(timerTask, show_time);

        croutonView_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissToast();
            }
        });
    }

    /**
     * Same steps as the other overload, plus a success or failure icon chosen by isSuccess.
     */
    public static void showCroutonToast(Activity activity, String msgStr, ViewGroup layout, boolean isSuccess) {
        if (crouton != null) {
            crouton.hide();
            if (timer != null) {
                timer.cancel();
            }
        }

        croutonView = View.inflate(activity, R.layout.top_popupwindow, null);
        croutonView_textView = (TextView) croutonView.findViewById(R.id.popupwindow_tips);
        croutonView_imageView = (ImageView) croutonView.findViewById(R.id.popupwindow_icon);

        crouton = Crouton.make(activity, croutonView, layout);

        croutonView_textView.setText(msgStr);
        if (isSuccess) {
            croutonView_imageView.setImageResource(R.drawable.set_success);
        } else {
            croutonView_imageView.setImageResource(R.drawable.set_fail);
        }

        crouton.setConfiguration(new Configuration.Builder()
                .setDuration(show_time).build());
        crouton.show();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(DISMISS_TOAST);
            }
        };
        timer.schedule(timerTask, show_time);

        croutonView_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissToast();
            }
        });

    }

    /**
     * Hides and removes the current banner and lets go of it, its view and its timer; does nothing
     * when none was made.
     */
    private static void dismissToast() {
        if (crouton != null) {
            crouton.hide();
            crouton.cancel();
            crouton = null;
            croutonView = null;
            croutonView_textView = null;
            croutonView_imageView = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

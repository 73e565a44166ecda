/*
 * A plain stand-in for the ad SDK, which is not part of this project: no network and no plugins.
 * Its splash "ad" is a solid placeholder with the word 广告 laid over the activity's content for
 * the given number of seconds.
 */
package com.qb.llbx.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qb.llbx.listener.adapter.OnSplashAdInteractionListenerAdapter;

public class QBAdManager {

    private static final QBAdManager INSTANCE = new QBAdManager();

    private Context context;
    private boolean logDebug;
    private boolean useRemotePlugin;
    private boolean registered;

    public static QBAdManager getInstance() {
        return INSTANCE;
    }

    public QBAdManager context(Context context) {
        this.context = context;
        return this;
    }

    public QBAdManager logDebug(boolean logDebug) {
        this.logDebug = logDebug;
        return this;
    }

    public QBAdManager useRemotePlugin(boolean useRemotePlugin) {
        this.useRemotePlugin = useRemotePlugin;
        return this;
    }

    public void register() {
        registered = context != null;
        if (logDebug) {
            Log.d("QBAdManager", "register: " + registered + ", useRemotePlugin: " + useRemotePlugin);
        }
    }

    public void createSplashAd(final Activity activity, int adId, int seconds,
                               final OnSplashAdInteractionListenerAdapter listener) {
        if (!registered) {
            listener.onError("QBAdManager is not registered");
            return;
        }
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final TextView ad = new TextView(activity);
        ad.setText("广告");
        ad.setTextSize(40);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF3F51B5);
        ad.setGravity(Gravity.CENTER);
        content.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onAdShow();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                content.removeView(ad);
                listener.onAdDisappear();
            }
        }, seconds * 1000L);
    }
}

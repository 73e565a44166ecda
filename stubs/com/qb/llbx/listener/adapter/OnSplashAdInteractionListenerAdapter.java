/*
 * A plain stand-in for the ad SDK, which is not part of this project: the splash ad listener with
 * only the callbacks that the splash activities override, each empty.
 */
package com.qb.llbx.listener.adapter;

public class OnSplashAdInteractionListenerAdapter {

    public void onAdShow() {
    }

    public void onError(String message) {
    }

    public void onAdDisappear() {
    }
}

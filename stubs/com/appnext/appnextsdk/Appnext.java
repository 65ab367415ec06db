/*
 * Stand-in for the Appnext ad SDK, which no registry here serves. It shows no ad: it only
 * remembers whether the bubble is shown, so that the app's back handling can be run.
 */
package com.appnext.appnextsdk;

import android.content.Context;

public class Appnext {

    private boolean bubbleVisible;

    public Appnext(Context context) {
    }

    public void setAppID(String id) {
    }

    public void cacheAd() {
    }

    public void showBubble() {
        bubbleVisible = true;
    }

    public boolean isBubbleVisible() {
        return bubbleVisible;
    }

    public void hideBubble() {
        bubbleVisible = false;
    }
}

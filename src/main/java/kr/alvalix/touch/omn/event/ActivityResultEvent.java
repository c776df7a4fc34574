/*
 * Carries the three onActivityResult arguments as they arrived: the constructor stores them and
 * only getters read them back, with no setters to change them afterwards.
 */
package kr.alvalix.touch.omn.event;

import android.content.Intent;

/**
 * Hands an activity's onActivityResult on to the web view fragment.
 */
public class ActivityResultEvent {
    private int requestCode;
    private int resultCode;
    private Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * May be null, as onActivityResult's data is when the finished activity set no result intent.
     */
    public Intent getData() {
        return data;
    }
}

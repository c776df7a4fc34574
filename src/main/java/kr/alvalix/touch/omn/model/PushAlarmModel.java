/*
 * Serializable holder of one push's type, news id, message and arrival time, filled through
 * setters. The arrival time has no getter of its own; getSeq hands it back, so the value given to
 * setTimeStamp doubles as the sequence.
 */
package kr.alvalix.touch.omn.model;

import java.io.Serializable;

/**
 * One received push. The time stamp of its arrival serves as its sequence, the notification id.
 */
public class PushAlarmModel implements Serializable {

    private int type;
    private String newsId;
    private String message;
    private long timeStamp;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Two pushes given the same time stamp yield the same sequence, and so the same notification
     * id.
     */
    public long getSeq() {
        return timeStamp;
    }
}

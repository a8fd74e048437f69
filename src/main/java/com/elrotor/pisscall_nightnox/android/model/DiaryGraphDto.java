/*
 * Holds one joined diary row for the graph, filled by DiaryHelper.convertCursorForGraph. The date
 * is a real Date with the sensor time folded in, pissFlg is true when a sensor row exists, and
 * both times are formatted strings.
 */
package com.elrotor.pisscall_nightnox.android.model;

import java.util.Date;

public class DiaryGraphDto {
    private long diaryDateId;
    /**
     * Null when no sensor row is joined to the diary date.
     */
    private Long diarySensorId = null;
    private Date date;
    private boolean pissFlg;
    private String sleepTime;
    private String wakeupTime;

    void setDiaryDateId(long diaryDateId) {
        this.diaryDateId = diaryDateId;
    }

    void setDiarySensorId(Long diarySensorId) {
        this.diarySensorId = diarySensorId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isPissFlg() {
        return pissFlg;
    }

    void setPissFlg(boolean pissFlg) {
        this.pissFlg = pissFlg;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public String getWakeupTime() {
        return wakeupTime;
    }

    void setWakeupTime(String wakeupTime) {
        this.wakeupTime = wakeupTime;
    }
}

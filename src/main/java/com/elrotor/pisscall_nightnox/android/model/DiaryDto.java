/*
 * Carries one row of the diary list as display-ready values. DiaryHelper.convertCursor fills it
 * from a joined diary_date/diary_sensor row, turning dates, times, volumes and flags into
 * formatted strings. Most setters are package-private, so only the model package writes the ids,
 * flags and volumes, while date, wakeup and sleep time can also be set from outside.
 */
package com.elrotor.pisscall_nightnox.android.model;

public class DiaryDto {
    private long diaryDateId;
    /**
     * Stays null when the diary date has no sensor row joined to it.
     */
    private Long diarySensorId = null;
    private String date;
    /**
     * Holds one of two resource strings rather than a boolean: the ok text when no sensor row is
     * joined, and the ng text otherwise.
     */
    private String pissFlg;
    private String urineVolume;
    private String risingUrineVolume;
    private boolean defecationFlg;
    private String wakeupTime;
    private String sleepTime;

    public long getDiaryDateId() {
        return diaryDateId;
    }

    void setDiaryDateId(long diaryDateId) {
        this.diaryDateId = diaryDateId;
    }

    public Long getDiarySensorId() {
        return diarySensorId;
    }

    void setDiarySensorId(Long diarySensorId) {
        this.diarySensorId = diarySensorId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPissFlg() {
        return pissFlg;
    }

    void setPissFlg(String pissFlg) {
        this.pissFlg = pissFlg;
    }

    public String getUrineVolume() {
        return urineVolume;
    }

    void setUrineVolume(String urineVolume) {
        this.urineVolume = urineVolume;
    }

    public String getRisingUrineVolume() {
        return risingUrineVolume;
    }

    void setRisingUrineVolume(String risingUrineVolume) {
        this.risingUrineVolume = risingUrineVolume;
    }

    public String getWakeupTime() {
        return wakeupTime;
    }

    public void setWakeupTime(String wakeupTime) {
        this.wakeupTime = wakeupTime;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public boolean isDefecationFlg() {
        return defecationFlg;
    }

    void setDefecationFlg(boolean defecationFlg) {
        this.defecationFlg = defecationFlg;
    }
}

/*
 * Callback interface whose one method receives a diary date id as a long.
 */
package com.elrotor.pisscall_nightnox.android;

public interface UpdateDiaryListener {
    void updateDiary(long diaryDateId);
}

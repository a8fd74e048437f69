/*
 * Callback interface that tells an implementer which user is now selected.
 */
package com.elrotor.pisscall_nightnox.android;

import com.elrotor.pisscall_nightnox.android.model.User;

/**
 * ユーザーを変更した時に変更したことを知らせるためのインターフェイス。
 */
public interface ChangeUserListener {
    void changeUser(User currentUser);
}

/*
 * Callback interface whose one method receives a User model object.
 */
package com.elrotor.pisscall_nightnox.android;

import com.elrotor.pisscall_nightnox.android.model.User;

public interface UpdateUserListener {
    public void updateUser(User user);
}

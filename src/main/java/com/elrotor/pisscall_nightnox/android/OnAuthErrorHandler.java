/*
 * Callback contract for handing over an Intent when authentication fails.
 */
package com.elrotor.pisscall_nightnox.android;

import android.content.Intent;

public interface OnAuthErrorHandler {
    void onAuthError(Intent intent);
}

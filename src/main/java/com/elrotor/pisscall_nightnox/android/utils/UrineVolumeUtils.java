/*
 * Builds the display label for a urine-volume entry. Selections 0 to 2 map to fixed labels from a
 * string array resource, selection 3 shows the numeric value in millilitres, and any other
 * selection yields an empty string.
 */
package com.elrotor.pisscall_nightnox.android.utils;

import android.content.Context;

import com.elrotor.pisscall_nightnox.android.R;
import com.elrotor.pisscall_nightnox.android.model.DiarySensor;

import java.util.Locale;

public class UrineVolumeUtils {

    public static String getUrineVolumeLabel(Context context, int selection, int urineVolume, boolean displayUnit) {

        switch (selection) {
            case 0:
            case 1:
            case 2:
            {
                String[] urineVolumeTitle = context.getResources().getStringArray(R.array.diary_urine_volume);
                // The selection indexes the array directly, so the resource must have at least
                // three entries.
                return urineVolumeTitle[selection];
            }
            case 3:
            {
                // An unset volume gives an empty label instead of a number.
                if (urineVolume == DiarySensor.DEFAULT_VALUE) {
                    return "";
                } else if (displayUnit) {
                    // For example, 250 with displayUnit set becomes "250", a space, then the unit
                    // string from resources.
                    return String.format(Locale.JAPAN, "%d", urineVolume) + " " + context.getString(R.string.unit_ml);
                } else {
                    return String.format(Locale.JAPAN,"%d", urineVolume);
                }
            }
            default:
            {
                return "";
            }
        }
    }
}

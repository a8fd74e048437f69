/*
 * Makes a bottom navigation bar always show every item's label, and keeps items from sliding
 * sideways when one is selected.
 */
package com.elrotor.pisscall_nightnox.android.viewhelper;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * 4つ以上のタブでもラベルを常に表示し、選択時にずらさないための補助クラス。
 */
public class BottomNavigationViewHelper {
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}

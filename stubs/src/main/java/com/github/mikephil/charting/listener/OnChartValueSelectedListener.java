/*
 * Stand-in for MPAndroidChart (the library is not served here), written from this app's calls:
 * told which point a tap selected, or that it selected none.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}

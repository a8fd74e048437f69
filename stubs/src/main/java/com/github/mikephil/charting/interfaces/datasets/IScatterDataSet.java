/*
 * Stand-in for MPAndroidChart (the library is not served here), written from this app's calls:
 * what the chart reads from a scatter data set to draw it.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IScatterDataSet {
    List<Entry> getEntries();

    ScatterChart.ScatterShape getScatterShape();

    int getColor();

    float getScatterShapeSize();
}

/*
 * Stand-in for MPAndroidChart (the library is not served here), written from this app's calls:
 * the data sets one chart shows.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterData {
    private final List<IScatterDataSet> dataSets;

    public ScatterData(List<IScatterDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<IScatterDataSet> getDataSets() {
        return dataSets;
    }

    // Entries are read as they stand at each draw, so there is nothing to recompute.
    public void notifyDataChanged() {
    }
}

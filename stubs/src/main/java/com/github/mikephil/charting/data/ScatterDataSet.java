/*
 * Stand-in for MPAndroidChart (the library is not served here), written from this app's calls:
 * points drawn with one shape, colour and size.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterDataSet implements IScatterDataSet {
    private final List<Entry> entries;
    private final String label;
    private ScatterChart.ScatterShape shape = ScatterChart.ScatterShape.CIRCLE;
    private int color = 0xFF000000;
    private float shapeSize = 15f;
    private boolean drawValues = true;

    public ScatterDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override
    public List<Entry> getEntries() {
        return entries;
    }

    public void setScatterShape(ScatterChart.ScatterShape shape) {
        this.shape = shape;
    }

    @Override
    public ScatterChart.ScatterShape getScatterShape() {
        return shape;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setScatterShapeSize(float size) {
        shapeSize = size;
    }

    @Override
    public float getScatterShapeSize() {
        return shapeSize;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    // Entries are read as they stand at each draw, so there is nothing to recompute.
    public void notifyDataSetChanged() {
    }
}

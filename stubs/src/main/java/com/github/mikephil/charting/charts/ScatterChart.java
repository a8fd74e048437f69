/*
 * Stand-in for MPAndroidChart's scatter chart (the library is not served here), written from this
 * app's calls: it draws the data sets' points as circles or crosses inside the ranges set on its
 * axes (the left axis may run top to bottom), labels the axes through their formatters, shows at
 * most the set x range and scrolls sideways by dragging, and on a tap selects the nearest point
 * within the highlight distance and tells the listener.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class ScatterChart extends View {
    public enum ScatterShape { CIRCLE, X }

    private final ComponentBase description = new ComponentBase();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ScatterData data;
    private OnChartValueSelectedListener listener;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private int maxVisibleValueCount = 100;
    private float maxHighlightDistance = 500f;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewXMinimum;
    private float downX;
    private float lastX;

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ScatterData getData() {
        return data;
    }

    /**
     * Only stores the data and redraws; the axes keep the ranges last set on them, 0 to 1 if never
     * set, unlike MPAndroidChart, which works each axis's range out from the data unless a minimum
     * or maximum was set.
     */
    public void setData(ScatterData data) {
        this.data = data;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * This and setPinchZoom only keep the flag: this stub never zooms, unlike MPAndroidChart,
     * where they allow pinch and double-tap zooming.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /**
     * The grid-background flag and the visible-value count are kept but never read; MPAndroidChart
     * fills the grid background when asked and draws value labels beside the points while the
     * entry count stays under that limit.
     */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** The distance in dp from a tap within which a point is selected. */
    public void setMaxHighlightDistance(float distance) {
        maxHighlightDistance = distance;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        moveViewToX(viewXMinimum);
    }

    /** The width of x values on screen: the whole axis, or at most the set maximum. */
    public float getVisibleXRange() {
        float range = Math.min(visibleXRangeMaximum, xAxis.getAxisMaximum() - xAxis.getAxisMinimum());
        return range > 0 ? range : 1f;
    }

    public float getLowestVisibleX() {
        return viewXMinimum;
    }

    /** Scrolls so that the view starts at x, as far as the axis allows. */
    public void moveViewToX(float x) {
        float last = Math.max(xAxis.getAxisMinimum(), xAxis.getAxisMaximum() - getVisibleXRange());
        viewXMinimum = Math.max(xAxis.getAxisMinimum(), Math.min(x, last));
        invalidate();
    }

    /** Shows the whole x axis again from its start. */
    public void fitScreen() {
        visibleXRangeMaximum = Float.MAX_VALUE;
        viewXMinimum = xAxis.getAxisMinimum();
        invalidate();
    }

    public void notifyDataSetChanged() {
        moveViewToX(viewXMinimum);
    }

    private float left() {
        return 40 * density;
    }

    private float bottom() {
        return getHeight() - 20 * density;
    }

    private float top() {
        return 10 * density;
    }

    private float right() {
        return getWidth() - 10 * density;
    }

    public float getPixelX(float x) {
        return left() + (x - viewXMinimum) / getVisibleXRange() * (right() - left());
    }

    public float getPixelY(float y) {
        float span = axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum();
        float share = span == 0 ? 0 : (y - axisLeft.getAxisMinimum()) / span;
        if (axisLeft.isInverted()) {
            return top() + share * (bottom() - top());
        }
        return bottom() - share * (bottom() - top());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only axis lines, axis labels and points: no grid lines, legend or description,
        // though MPAndroidChart draws all three by default and their settings are accepted here.
        paint.setColor(0xFF444444);
        paint.setStrokeWidth(density);
        canvas.drawLine(left(), top(), left(), bottom(), paint);
        canvas.drawLine(left(), bottom(), right(), bottom(), paint);
        int yLabels = axisLeft.getLabelCount();
        for (int i = 0; i < yLabels && yLabels > 1; i++) {
            float value = axisLeft.getAxisMinimum()
                    + i * (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) / (yLabels - 1);
            canvas.drawText(axisLeft.getFormattedLabel(value), 2 * density, getPixelY(value), paint);
        }
        int xLabels = xAxis.getLabelCount();
        for (int i = 0; i < xLabels; i++) {
            float value = viewXMinimum + (xLabels == 1 ? 0 : i * getVisibleXRange() / (xLabels - 1));
            canvas.drawText(xAxis.getFormattedLabel(value), getPixelX(value), getHeight() - 5 * density, paint);
        }
        if (data == null) {
            return;
        }
        canvas.save();
        // points on the first and last visible day are drawn whole; those further out are cut off
        canvas.clipRect(left() - 10 * density, 0, getWidth(), getHeight());
        for (IScatterDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            float half = set.getScatterShapeSize() * density / 2;
            for (Entry entry : set.getEntries()) {
                float px = getPixelX(entry.getX());
                float py = getPixelY(entry.getY());
                if (set.getScatterShape() == ScatterShape.CIRCLE) {
                    canvas.drawCircle(px, py, half, paint);
                } else {
                    canvas.drawLine(px - half, py - half, px + half, py + half, paint);
                    canvas.drawLine(px - half, py + half, px + half, py - half, paint);
                }
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragEnabled) {
                    moveViewToX(viewXMinimum - (event.getX() - lastX) / (right() - left()) * getVisibleXRange());
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < 10 * density) {
                    selectNearest(event.getX(), event.getY());
                }
                return true;
        }
        return false;
    }

    private void selectNearest(float touchX, float touchY) {
        if (listener == null) {
            return;
        }
        Highlight best = null;
        Entry bestEntry = null;
        double bestDistance = maxHighlightDistance * density;
        for (int index = 0; data != null && index < data.getDataSets().size(); index++) {
            for (Entry entry : data.getDataSets().get(index).getEntries()) {
                double distance = Math.hypot(getPixelX(entry.getX()) - touchX, getPixelY(entry.getY()) - touchY);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    bestEntry = entry;
                    best = new Highlight(entry.getX(), entry.getY(), index);
                }
            }
        }
        if (best == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(bestEntry, best);
        }
    }
}

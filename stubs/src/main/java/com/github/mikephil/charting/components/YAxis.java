/*
 * Stand-in for MPAndroidChart (the library is not served here), written from this app's calls:
 * a vertical axis, which may run top to bottom (inverted).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private boolean inverted;
    private float spaceTop;
    private float spaceBottom;

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }
}

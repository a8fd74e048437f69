/*
 * Stand-in for MPAndroidChart (the library is not served here), written from this app's calls:
 * what every chart component has, the description among them: whether it is shown, and its
 * horizontal offset.
 */
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;
    private float xOffset;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }
}

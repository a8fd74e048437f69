/*
 * Stand-in for MPAndroidChart (the library is not served here), written from this app's calls:
 * the chart's description text, which this app only switches off.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}

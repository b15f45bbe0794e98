// Stand-in for MPAndroidChart: chart description (never drawn by the stand-in chart).
package com.github.mikephil.charting.components;

public class Description {
    public void setEnabled(boolean enabled) {
    }
}

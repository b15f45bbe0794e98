// Stand-in for MPAndroidChart: a Y axis (the stand-in chart draws no axes or grid).
package com.github.mikephil.charting.components;

public class YAxis {
    public void setEnabled(boolean enabled) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }
}

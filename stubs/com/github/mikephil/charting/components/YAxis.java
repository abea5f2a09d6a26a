// Stand-in for MPAndroidChart's y axis (see charts/LineChart.java).
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean enabled = true;
    private boolean startAtZero;
    private boolean drawLabels = true;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isStartAtZero() { return startAtZero; }
    /**
     * Stores only a flag; MPAndroidChart instead sets the axis minimum.
     */
    public void setStartAtZero(boolean startAtZero) { this.startAtZero = startAtZero; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawLabels(boolean drawLabels) { this.drawLabels = drawLabels; }
}

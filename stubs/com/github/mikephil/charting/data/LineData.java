// Stand-in for MPAndroidChart's line data (see charts/LineChart.java): the data sets of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(ILineDataSet... dataSets) {
        this(Arrays.asList(dataSets));
    }

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public List<ILineDataSet> getDataSets() { return dataSets; }

    /** The data set holding [e], or null. */
    public ILineDataSet getDataSetForEntry(Entry e) {
        for (ILineDataSet set : dataSets) if (set.getEntries().contains(e)) return set;
        return null;
    }
}

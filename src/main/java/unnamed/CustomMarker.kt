/*
 * Shows a chart marker for the highlighted point. It names the point's data set and gives its x
 * and y values, each with its label and unit. The marker is drawn centred above the point.
 */
package unnamed

import android.content.Context
import android.widget.TextView
import chemical.applications.steam.tables.GeneralFunctions
import chemical.applications.steam.tables.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

class CustomMarker(
    context: Context,
    layoutResource: Int, xv: String, yv: String,
    xu: String, yu: String, lc: LineChart
) :
    MarkerView(context, layoutResource) {
    val GF = GeneralFunctions()
    val xU: String = xu
    val yU: String = yu
    val xV: String = xv
    val yV: String = yv
    val LC: LineChart = lc

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // When e is null, the interpolation produces the text "null" before the unit.
        val xEntry = "${if (e == null) null else GF.formatValue(e.x.toDouble(), 0, 0)} $xU"
        val yEntry = "${if (e == null) null else GF.formatValue(e.y.toDouble(), 0, 0)} $yU"
        // Looks up the data set that holds the entry, so the marker can show that series' label.
        val dataSet = LC.data.getDataSetForEntry(e) as LineDataSet
        val entry = dataSet.label + "\n" + xV + ": " + xEntry + "\n" + yV + ": " + yEntry
        findViewById<TextView>(R.id.graph_label).text = entry

        super.refreshContent(e, highlight)
    }

    override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
        // Example: a 200 by 80 marker is shifted by (-100, -90), which centres it 10 pixels above
        // the point.
        return MPPointF(-width / 2.0f, -height - 10.0f)
    }
}

// Stand-in for MPAndroidChart (the chart library lives on no registry reached here): only the
// members this app calls. It draws each data set as a polyline in the set's colour, filled down
// to the x axis when asked, scaled to the data and the x-axis maximum, and shows the marker at
// the entry nearest a touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private MarkerView marker;
    private Entry highlighted;
    private boolean touchEnabled = true;
    private boolean drawGridBackground;
    private String noDataText = "";

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public LineData getData() { return data; }
    public MarkerView getMarker() { return marker; }
    public boolean isTouchEnabled() { return touchEnabled; }

    /** Safe off the main thread: the redraw is posted. */
    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        postInvalidate();
    }

    public void setMarker(MarkerView marker) { this.marker = marker; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setPinchZoom(boolean enabled) { }
    public void setNoDataText(String text) { noDataText = text; }

    private boolean hasEntries() {
        if (data == null) return false;
        for (ILineDataSet set : data.getDataSets()) if (!set.getEntries().isEmpty()) return true;
        return false;
    }

    // Data bounds: x from the smallest x to the axis maximum (or the largest x), y from zero when
    // the left axis starts at zero.
    private float[] bounds() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                if (Float.isNaN(e.getX()) || Float.isNaN(e.getY())) continue;
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (!Float.isNaN(xAxis.getAxisMaximum())) maxX = xAxis.getAxisMaximum();
        if (axisLeft.isStartAtZero()) minY = Math.min(0f, minY);
        if (maxX <= minX) maxX = minX + 1f;
        if (maxY <= minY) maxY = minY + 1f;
        return new float[] {minX, maxX, minY, maxY};
    }

    private float px(float x, float[] b) {
        return getPaddingLeft() + (x - b[0]) / (b[1] - b[0]) * (getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private float py(float y, float[] b) {
        return getHeight() - getPaddingBottom() - (y - b[2]) / (b[3] - b[2]) * (getHeight() - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(noDataText, getPaddingLeft(), getHeight() / 2f, paint);
            return;
        }
        float[] b = bounds();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(px(b[0], b), py(b[3], b), px(b[1], b), py(b[2], b), paint);
        }
        float density = getResources().getDisplayMetrics().density;
        for (ILineDataSet set : data.getDataSets()) {
            Path line = new Path();
            boolean started = false;
            float firstX = 0f, lastX = 0f;
            for (Entry e : set.getEntries()) {
                if (Float.isNaN(e.getX()) || Float.isNaN(e.getY())) continue;
                float x = px(e.getX(), b), y = py(e.getY(), b);
                if (started) line.lineTo(x, y); else { line.moveTo(x, y); firstX = x; started = true; }
                lastX = x;
            }
            if (!started) continue;
            if (set instanceof LineDataSet && ((LineDataSet) set).isDrawFilledEnabled()) {
                LineDataSet filled = (LineDataSet) set;
                Path area = new Path(line);
                area.lineTo(lastX, py(b[2], b));
                area.lineTo(firstX, py(b[2], b));
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(filled.getFillColor());
                paint.setAlpha(filled.getFillAlpha());
                canvas.drawPath(area, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, paint);
        }
        if (highlighted != null && marker != null) {
            float x = px(highlighted.getX(), b), y = py(highlighted.getY(), b);
            marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            MPPointF offset = marker.getOffsetForDrawingAtPoint(x, y);
            canvas.save();
            canvas.translate(x + offset.x, y + offset.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    /** A touch highlights the nearest entry and shows the marker with its values. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries()) return false;
        float[] b = bounds();
        float best = Float.MAX_VALUE;
        Entry nearest = null;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                float dx = px(e.getX(), b) - event.getX(), dy = py(e.getY(), b) - event.getY();
                float d = dx * dx + dy * dy;
                if (d < best) { best = d; nearest = e; }
            }
        }
        highlighted = nearest;
        if (nearest != null && marker != null) marker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.getY()));
        invalidate();
        return true;
    }
}

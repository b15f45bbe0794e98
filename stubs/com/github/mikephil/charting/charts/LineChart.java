// Stand-in for MPAndroidChart's LineChart: a plain View that draws each data set as a polyline in
// its colour and width, scaled to the view (y range always includes 0), with the X axis labels
// below. No grid, legend, description or touch handling.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        labelPaint.setTextSize(10 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public Description getDescription() {
        return description;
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

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Only the lines and the X labels are drawn; the library by default also draws a legend, a
     * description, grid lines and Y axes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this draws nothing, whereas the library shows a no-data text.
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = 0;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        float inset = 8 * density;
        float left = getPaddingLeft() + inset;
        float top = getPaddingTop() + inset;
        float bottom = getHeight() - getPaddingBottom() - labelPaint.getFontSpacing();
        float sx = (getWidth() - getPaddingRight() - inset - left) / Math.max(maxX - minX, 1);
        float sy = (bottom - inset - top) / Math.max(maxY - minY, 1);
        for (ILineDataSet set : data.getDataSets()) {
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - minX) * sx;
                float py = top + (maxY - e.getY()) * sy;
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);
        }
        ValueFormatter formatter = xAxis.getValueFormatter();
        if (formatter != null) {
            float baseline = getHeight() - getPaddingBottom() - labelPaint.descent();
            for (int x = (int) Math.ceil(minX); x <= maxX; x++) {
                canvas.drawText(formatter.getFormattedValue(x), left + (x - minX) * sx, baseline, labelPaint);
            }
        }
    }
}

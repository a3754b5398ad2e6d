/*
 * Small working replacement for MPAndroidChart (not served): a View that draws one bar per data
 * set in the set's colour, scaled to the largest value, with the value written over each bar
 * when asked. Options the project sets that only tune the library's own drawing are accepted and
 * have no effect here.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public class BarChart extends View {

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XLabels mXLabels = new XLabels();
    private final YLabels mYLabels = new YLabels();
    private BarData mData;
    private boolean mDrawYValues = true;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValueTextSize(10f);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public void setDrawYValues(boolean enabled) {
        mDrawYValues = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setValueTextSize(float size) {
        mValuePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                getResources().getDisplayMetrics()));
    }

    public void setValueTypeface(Typeface typeface) {
        mValuePaint.setTypeface(typeface);
    }

    public XLabels getXLabels() {
        return mXLabels;
    }

    public YLabels getYLabels() {
        return mYLabels;
    }

    /**
     * In this stub, this and the following setters through setDrawLegend ignore their argument,
     * unlike MPAndroidChart, which applies them to its description, touch handling, zoom, grid,
     * border and legend.
     */
    public void setDescription(String description) {
    }

    public void setUnit(String unit) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void set3DEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawXLabels(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawHorizontalGrid(boolean enabled) {
    }

    public void setDrawVerticalGrid(boolean enabled) {
    }

    public void setDrawBorder(boolean enabled) {
    }

    public void setDrawLegend(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, this stub draws nothing, unlike MPAndroidChart, which writes its no-data
        // message.
        if (mData == null || mData.getDataSets().isEmpty()) {
            return;
        }
        float max = 0f;
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                max = Math.max(max, e.getVal());
            }
        }
        int count = mData.getDataSets().size();
        float textRoom = mValuePaint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - getPaddingTop() - getPaddingBottom() - textRoom;
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float barWidth = slot / (1f + mData.getGroupSpace());
        float bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            BarDataSet set = mData.getDataSets().get(i);
            // This stub draws only the first entry of each data set, one bar per set, whereas
            // MPAndroidChart draws a bar for every entry.
            float value = set.getEntries().isEmpty() ? 0f : set.getEntries().get(0).getVal();
            float height = max > 0 ? chartHeight * value / max : 0f;
            float left = getPaddingLeft() + slot * i + (slot - barWidth) / 2;
            mBarPaint.setColor(set.getColor());
            canvas.drawRect(left, bottom - height, left + barWidth, bottom, mBarPaint);
            if (mDrawYValues) {
                String text = mYLabels.format(value);
                float x = left + (barWidth - mValuePaint.measureText(text)) / 2;
                float y = mDrawValueAboveBar ? bottom - height - mValuePaint.getTextSize() / 2
                        : bottom - height + mValuePaint.getTextSize() * 1.2f;
                canvas.drawText(text, x, y, mValuePaint);
            }
        }
    }
}

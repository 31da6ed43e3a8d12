/*
 * Draws a pie chart with a labelled leader line for each slice. setNumbersAndNames drops
 * non-positive items and turns each count into a sweep in degrees (roundRatio) and a percentage
 * (percent), both stored as strings cut to one decimal, then asks for a redraw. onDraw computes
 * the centre and radius, then runs drawPie and drawLabels over the same list with the same rule.
 * Going in descending order, each slice is drawn on its own until one under 5 degrees is reached.
 * That slice and all smaller ones merge into one "其他" slice in the unknown colour, and its members
 * are listed in the top-left corner.
 */
package com.dream.bookkeeping.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dream.bookkeeping.R;
import com.dream.bookkeeping.model.SectorDataInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 统计 饼图
 */
public class SectorView extends View {

    /**
     * Colours loaded from the chart_colors array. Slices cycle through them by index modulo the
     * array length.
     */
    private int[] colors;
    private int unknownColor;
    /**
     * Set in onDraw to a third of the shorter padded measured side.
     */
    private int radius;
    private float textSize;
    private int viewWidth;
    private int viewHeight;
    private List<SectorDataInfo> sectors;
    private Paint spacePaint;

    private Paint textPaint;
    private int centerX;
    private int centerY;

    public SectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ar = getResources().obtainTypedArray(R.array.chart_colors);
        colors = new int[ar.length()];
        for (int i = 0; i < ar.length(); i++) {
            int cid = ar.getResourceId(i, 0);
            colors[i] = getResources().getColor(cid);
        }
        ar.recycle();
        unknownColor = getResources().getColor(R.color.color_chart_unknown);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Sector_View);
        // The default of 38 pixels applies when the sectorTextSize attribute is absent.
        textSize = a.getDimension(R.styleable.Sector_View_sectorTextSize, 38);
        a.recycle();
        initPaints();
    }

    private void drawLabels(Canvas canvas) {
        // Moves the origin to the pie centre, so labels are placed relative to it. onDraw wraps
        // this call in save/restore, so the translation does not carry over.
        canvas.translate(centerX, centerY);
        spacePaint.setStrokeWidth(3);
        float totalRatio = 0.0f;
        for (int i = 0; i < sectors.size(); i++) {
            float ratio = Float.valueOf(sectors.get(i).roundRatio);
            // Uses the same condition as drawPie, so the labels match the slices drawn there. The
            // last slice is always labelled on its own, even when it is under 5 degrees.
            if (i == sectors.size() - 1 || ratio >= 5) {
                String name = sectors.get(i).name + " " + sectors.get(i).percent + "%";
                drawLabel(canvas, totalRatio, ratio, name, colors[i % colors.length], null);
                totalRatio += ratio;
            } else {
                // The merged slice sweeps whatever remains of 360 degrees after the slices drawn
                // individually.
                ratio = 360 - totalRatio;
                float percent = 0.0f;
                List<String> unknowns = new ArrayList<>();
                for (int j = i; j < sectors.size(); j++) {
                    percent += Float.valueOf(sectors.get(j).percent);
                    unknowns.add(sectors.get(j).name + " " + sectors.get(j).percent + "%");
                }
                String percentStr = String.valueOf(percent);
                // Cuts the summed percent to one decimal by string, without rounding. For example,
                // 3.45 becomes "3.4".
                drawLabel(canvas, totalRatio, ratio, "其他 " + percentStr.substring(0, percentStr.indexOf(".") + 2) + "%", unknownColor, unknowns);
                break;
            }
        }
    }

    /**
     * The first angle argument is the slice start and the second its sweep, so midAngle is the slice
     * middle in radians. For example, start 90 and sweep 60 give 120 degrees.
     */
    private void drawLabel(Canvas canvas, float start, float sweep, String name, int color, List<String> unknowns) {
        spacePaint.setColor(color);
        double midAngle = (2 * start + sweep) / 2 * Math.PI / 180d;
        float cosA = (float) Math.cos(midAngle);
        float sinA = (float) Math.sin(midAngle);
        // The leader line runs from the d20 dimension inside the rim to d40 beyond it, then turns
        // horizontal for d60 on the side where the slice lies.
        float x1 = (radius + dimenToPx(40)) * cosA;
        float y1 = (radius + dimenToPx(40)) * sinA;
        canvas.drawLine((radius - dimenToPx(20)) * cosA, (radius - dimenToPx(20)) * sinA, x1, y1, spacePaint);
        float dx;
        if (x1 > 0) {
            dx = x1 + dimenToPx(60);
        } else {
            dx = x1 - dimenToPx(60);
        }
        canvas.drawLine(x1, y1, dx, y1, spacePaint);
        Rect bounds = new Rect();
        textPaint.setColor(color);
        textPaint.getTextBounds(name, 0, name.length(), bounds);
        if (x1 > 0) {
            x1 = dx;
        } else {
            // On the left side, the text start moves back by the text's width so the text ends at
            // the line's end.
            x1 = dx - bounds.width();
        }
        // The sign of the updated x1 picks the direction, so the text sits d10 outward from the
        // line end on either side.
        canvas.drawText(name, 0, name.length(), x1 + (x1 > 0 ? dimenToPx(10) : -dimenToPx(10)), y1, textPaint);
        if (unknowns != null && unknowns.size() > 0) {
            textPaint.setColor(unknownColor);
            // The origin is the centre here, so -centerX is the view's left edge. Merged items are
            // listed down that edge, d40 apart, starting d40 below the top.
            float startY = -centerY + dimenToPx(40);
            float unknownX = -centerX + dimenToPx(20);
            canvas.drawText("其他:", 0, 3, unknownX, startY, textPaint);
            for (int k = 0; k < unknowns.size(); k++) {
                String str = unknowns.get(k);
                canvas.drawText(str, 0, str.length(), -centerX + dimenToPx(110), startY + k * dimenToPx(40), textPaint);
            }
        }
    }

    private void drawPie(Canvas canvas) {
        RectF oval1 = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);// 设置个新的长方形
        float totalRatio = 0.0f;
        for (int i = 0; i < sectors.size(); i++) {
            float ratio = Float.valueOf(sectors.get(i).roundRatio);
            if (i == sectors.size() - 1 || ratio >= 5) {
                spacePaint.setColor(colors[i % colors.length]);
                canvas.drawArc(oval1, totalRatio, ratio, true, spacePaint);// 画弧，第一个参数是RectF：该类是第二个参数是角度的开始，第三个参数是多少度，第四个参数是真的时候画扇形，是假的时候画弧线
                totalRatio += ratio;
            } else {
                spacePaint.setColor(unknownColor);
                canvas.drawArc(oval1, totalRatio, 360 - totalRatio, true, spacePaint);// 画弧，第一个参数是RectF：该类是第二个参数是角度的开始，第三个参数是多少度，第四个参数是真的时候画扇形，是假的时候画弧线
                break;
            }
        }
    }

    /**
     * Reads a dimen resource named "d" plus the value, so 40 reads d40. If no such resource
     * exists, getIdentifier returns 0 and getDimensionPixelSize throws.
     */
    private int dimenToPx(int dimen) {
        return getResources().getDimensionPixelSize(getResources().
                getIdentifier("d" + dimen, "dimen", getContext().getPackageName()));
    }

    private void initPaints() {
        spacePaint = new Paint();
        spacePaint.setStrokeCap(Paint.Cap.ROUND);
        spacePaint.setStrokeWidth(3);
        spacePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(3);
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sectors != null && sectors.size() > 0) {
            // centerX and centerY hold half sizes, which are the centre coordinates.
            centerX = (getRight() - getLeft()) / 2;
            centerY = (getBottom() - getTop()) / 2;
            // Uses the sizes stored by onMeasure. For example, a 900x600 view with no padding gets
            // a radius of 200.
            if (viewWidth > viewHeight) {
                radius = (viewHeight - getPaddingTop() - getPaddingBottom()) / 3;
            } else {
                radius = (viewWidth - getPaddingLeft() - getPaddingRight()) / 3;
            }

            canvas.save();
            drawPie(canvas);
            canvas.restore();
            canvas.save();
            drawLabels(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    /**
     * Keeps and changes the passed list, and writes roundRatio and percent back into its items.
     * Null or empty input leaves the previous data in place.
     */
    public void setNumbersAndNames(List<SectorDataInfo> nums) {
        if (nums != null && nums.size() > 0) {
            sectors = nums;
            // Sorted ascending during the calculation, so the last element, which takes the
            // rounding remainder, is the largest.
            Collections.sort(sectors, (o1, o2) -> (o1.number - o2.number));
            int sum = 0;
            for (int i = 0; i < sectors.size(); i++) {
                int number = sectors.get(i).number;
                // After removing at i, stepping i back keeps the index on the element that shifted
                // into that place.
                if (number <= 0) {
                    sectors.remove(i);
                    i--;
                } else {
                    sum += number;
                }
            }
            float totalRoundRatio = 0;
            float totalPercent = 0;
            for (int i = 0; i < sectors.size(); i++) {
                SectorDataInfo sectorData = sectors.get(i);
                if (i == sectors.size() - 1) {
                    sectorData.roundRatio = String.valueOf(360 - totalRoundRatio);
                    sectorData.percent = String.valueOf(100 - totalPercent);
                } else {
                    // For example, counts 1, 3 and 6 (sum 10) give 36 and 108 degrees, and the
                    // last gets 360 - 144 = 216. Their percents are 10, 30 and 60. Tiny items are
                    // raised to 1 degree and 0.1 percent, and the last item absorbs the
                    // difference.
                    float roundRatio = (sectorData.number * 1.0f / sum) * 360;
                    if (roundRatio < 1) {
                        roundRatio = 1;
                    }
                    sectorData.roundRatio = String.valueOf(roundRatio);
                    float percent = sectorData.number * 1.0f / sum * 100;
                    if (percent < 0.1f) {
                        percent = 0.1f;
                    }
                    sectorData.percent = String.valueOf(percent);
                }
                // Both strings are cut to one decimal, and the running totals add up the cut
                // values. That lets the last item's remainder bring the totals to 360 and 100.
                sectorData.roundRatio = sectorData.roundRatio.substring(0, sectorData.roundRatio.indexOf(".") + 2);
                sectorData.percent = sectorData.percent.substring(0, sectorData.percent.indexOf(".") + 2);
                totalRoundRatio += Float.valueOf(sectorData.roundRatio);
                totalPercent += Float.valueOf(sectorData.percent);
            }
            // Sorted descending so drawing starts with the largest slice and the small ones
            // collect at the tail to be merged.
            Collections.sort(sectors, (o1, o2) -> (o2.number - o1.number));
            invalidate();
        }
    }
}

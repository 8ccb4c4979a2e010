/*
 * Draws a horizontal traffic bar from status/length pairs in segments, each in the color mapped
 * for its status and scaled to the view width against totalLength. The travelled part, from 0 to
 * carPosition, is then painted over in the Integer.MIN_VALUE color, and a car icon is drawn at the
 * matching spot. The constructor reads size, height and icon from styled attributes, renders the
 * icon once to a bitmap and fills colorByStatus; onDraw only reads these and recomputes drawX and
 * barTop on every frame. Callers set segments, totalLength and carPosition, which all use the same
 * length unit.
 */
package com.autonavi.view.drive;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenvevia.automap.R;

import common.AppHelper;

import java.util.HashMap;

public class NaviHorizontalTmcBarView extends View {
    public int barHeight;
    public Paint barPaint;
    public int barTop;
    public Bitmap carBitmap;
    public Rect carDstRect;

    public int carSize;
    public long carPosition;
    public Rect carSrcRect;
    /**
     * Flat pairs: each even index is a status key into colorByStatus and the odd index after it is
     * that segment's length. The array length must be even, or onDraw reads past its end.
     */
    public int[] segments;
    public long totalLength;

    public HashMap<Integer, Integer> colorByStatus;

    public int drawX;

    public NaviHorizontalTmcBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.colorByStatus = new HashMap<>();
        // Starts at 1 so that the division in onDraw has a nonzero divisor before a real total is
        // set.
        this.totalLength = 1L;
        this.carPosition = 0L;
        this.barHeight = 0;
        this.drawX = 0;
        this.barTop = 0;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppHelper.tmcBarAttrs);
        this.carSize = typedArray.getDimensionPixelSize(R.styleable.NaviHorizontalTmcBarView_tmcCarSize, getResources().getDimensionPixelSize(R.dimen.auto_dimen2_24));
        this.barHeight = typedArray.getDimensionPixelSize(R.styleable.NaviHorizontalTmcBarView_tmcHeight, getResources().getDimensionPixelSize(R.dimen.auto_dimen2_6));
        Drawable carDrawable = typedArray.getDrawable(R.styleable.NaviHorizontalTmcBarView_tmcCarDrawable);
        if (carDrawable == null) {
            carDrawable = context.getDrawable(R.drawable.global_image_traffic_bar_car_label_horizontal);
        }
        // Renders the drawable once at its intrinsic size, and onDraw scales this bitmap into a
        // carSize square through carSrcRect and carDstRect.
        Bitmap bitmap = Bitmap.createBitmap(carDrawable.getIntrinsicWidth(), carDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        carDrawable.setBounds(0, 0, carDrawable.getIntrinsicWidth(), carDrawable.getIntrinsicHeight());
        carDrawable.draw(canvas);
        this.carBitmap = bitmap;
        typedArray.recycle();
        this.carSrcRect = new Rect(0, 0, this.carBitmap.getWidth(), this.carBitmap.getHeight());
        this.carDstRect = new Rect();
        this.barPaint = new Paint();
        // Integer.MIN_VALUE matches none of the statuses 0 to 4, so it gets the no-traffic color.
        // onDraw uses that color for the travelled part of the bar.
        this.colorByStatus.put(Integer.MIN_VALUE, getStatusColor(context, Integer.MIN_VALUE));
        this.colorByStatus.put(0, getStatusColor(context, 0));
        this.colorByStatus.put(1, getStatusColor(context, 1));
        this.colorByStatus.put(2, getStatusColor(context, 2));
        this.colorByStatus.put(3, getStatusColor(context, 3));
        this.colorByStatus.put(4, getStatusColor(context, 4));
    }

    // Maps a traffic status to its bar color
    public final int getStatusColor(Context context, int status) {
        if (status == 0) { // Unknown
            return context.getColor(R.color.auto_color_traffic_bar_traffic_unknown_color);
        } else if (status == 1) { // Unblocked
            return context.getColor(R.color.auto_color_traffic_bar_traffic_unblocked_color);
        } else if (status == 2) { // Slow
            return context.getColor(R.color.auto_color_traffic_bar_traffic_slow_color);
        } else if (status == 3) { // Blocked
            return context.getColor(R.color.auto_color_traffic_bar_traffic_blocked_color);
        } else if (status != 4) { // Default
            // Every status outside 0 to 4, including Integer.MIN_VALUE, ends up here.
            return context.getColor(R.color.auto_color_traffic_bar_no_traffic_color);
        } else { // Congestion
            return context.getColor(R.color.auto_color_traffic_bar_traffic_congestion_color);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.segments == null || this.segments.length == 0) {
            return;
        }
        int barWidth = getWidth();
        int barHeightPx = getHeight();
        int right = getRight();
        this.drawX = 0; // Start
        // Centers the bar vertically; for example, a view 24 px tall with a 6 px bar gives barTop
        // 9.
        this.barTop = (barHeightPx - this.barHeight) / 2;

        // This is pixels per length unit; for example, width 300 and totalLength 1000 give 0.3.
        float widthPerUnit = barWidth / (float) this.totalLength;

        // Draw segments
        if (this.segments != null && this.segments.length > 0) {
            for (int i = 0; i < this.segments.length; i += 2) {
                // Set paint color for segment status
                Integer color = this.colorByStatus.get(this.segments[i]);
                if (color == null) {
                     // Status keys that are not in the map fall back to the color of status 1.
                     this.barPaint.setColor(this.colorByStatus.get(1)); // fallback to unblocked
                } else {
                     this.barPaint.setColor(this.colorByStatus.get(this.segments[i]));
                }

                // Each segment is drawn from its start to the right edge, and the next segment
                // paints over everything past its own start. So only the last segment's color
                // actually reaches the end.
                canvas.drawRect(this.drawX, this.barTop, right, this.barTop + this.barHeight, this.barPaint);

                // Converts the length to pixels, so 200 units at 0.3 px per unit gives 60. The
                // running start is then clamped at right so that rounding never pushes it further.
                int segmentLength = Math.round(this.segments[i + 1] * widthPerUnit);
                this.drawX += segmentLength;
                this.drawX = Math.min(this.drawX, right);
            }
        }

        // Draw car progress
        this.barPaint.setColor(this.colorByStatus.get(Integer.MIN_VALUE));
        // For the travelled part, carPosition 500 at 0.3 px per unit covers x from 0 to 150, on
        // top of the segment colors.
        canvas.drawRect(0.0f, this.barTop, Math.round(this.carPosition * widthPerUnit), this.barTop + this.barHeight, this.barPaint);

        // Draw car icon
        this.carDstRect.left = Math.round((float) this.carPosition * (barWidth - this.carSize) / this.totalLength);
        this.carDstRect.top = 0;
        this.carDstRect.right = this.carDstRect.left + this.carSize;
        // The icon spans from the view's top down carSize pixels and does not depend on barTop.
        this.carDstRect.bottom = this.carSize;

        canvas.drawBitmap(this.carBitmap, this.carSrcRect, this.carDstRect, this.barPaint);
    }
}

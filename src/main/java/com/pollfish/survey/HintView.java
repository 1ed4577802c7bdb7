/*
 * Draws a filled triangle over the view's whole width, and reads the colour field again at every
 * draw.
 */
package com.pollfish.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.pollfish.overlay.DeviceUtils;

/**
 * A downward arrow in the colour given, telling that more content lies below.
 */
public final class HintView extends View {

    int color = Color.WHITE;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Path path = new Path();

    public HintView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 30dp size is only requested: resolveSize caps it at an AT_MOST limit and uses the
        // given size under EXACTLY.
        int size = (int) DeviceUtils.dpToPxFloat(30f, getContext());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The path is rebuilt from the current size at each draw: a 90x90 view gets corners
        // (0,22.5), (90,22.5) and (45,67.5), leaving the top and bottom quarters empty.
        path.reset();
        path.moveTo(0, h / 4f);
        path.lineTo(w, h / 4f);
        path.lineTo(w / 2f, h * 3f / 4f);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}

/*
 * Draws a selectable answer row: a filled box with an accent strip, a marker (a bar, a tinted tick
 * bitmap or a circle) and word-wrapped bold text, and toggles it by touch. The first onDraw reads
 * the padding and size and wraps the text into lineTexts through layoutText. It then calls
 * requestLayout so that onMeasure can size the view to the wrapped text. Later draws reuse those
 * lines and pick their colors from checked and pressed. Touch handling sets pressed on down, flips
 * checked on an up inside the padded hit area, and may tell the SkipListener.
 */
package com.pollfish.survey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.pollfish.interfaces.SkipListener;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.images.ImageLoader;

import java.text.BreakIterator;
import java.util.ArrayList;

public final class CheckableTextView extends View {
    String text;

    /**
     * Text size in pixels, set to 11dp in the constructor and cast to int, so fractional pixels
     * are dropped.
     */
    int textSize = 0;
    Context context;
    Paint paint;
    Rect textBounds = new Rect();

    ColorFilter colorFilter;

    /**
     * Active is set on touch-down; selected colors the text, tick and circle while checked or
     * pressed; normal colors idle text.
     */
    int activeTextColor = Color.parseColor("#FFFFFFFF");
    int selectedTextColor = Color.parseColor("#FFFFFFFF");
    int normalTextColor = Color.parseColor("#2d2d2d");

    /**
     * Box fill when idle, and when checked or pressed; disabledColor is the color resetPressed
     * leaves in the paint.
     */
    int idleFillColor = Color.parseColor("#FFFFFFFF");
    int pressedFillColor = Color.parseColor("#FFF94244");
    int disabledColor = Color.parseColor("#FF626262");

    /**
     * Left strip color, drawn only while the row is neither checked nor pressed.
     */
    int accentColor = Color.parseColor("#FF78dec8");

    /**
     * Copied once in the first onDraw; the hit area and the box use them, so later setPadding
     * calls move neither.
     */
    float leftPadding;
    float rightPadding;
    float topPadding;

    float textHeight;

    float viewWidth;
    float viewHeight = 0f;
    /**
     * Spacing unit: 3dp rounded down to whole pixels. The marker and text offsets are multiples of
     * it.
     */
    float gap;

    float lineWidth = 0f;
    float paddingTop = 0f;
    float bottomPadding = 0f;

    boolean checked = false;
    boolean pressed = false;
    boolean touchDisabled = false;
    boolean marked = false;
    /**
     * Set by the first onDraw once the text is wrapped; onMeasure switches to the wrapped size
     * only after that.
     */
    boolean laidOut = false;
    boolean showLogo = false;

    /**
     * Loaded and scaled to 9 by 10 dp only in setShowLogo, so that call must come before a checked
     * or pressed draw without the logo.
     */
    Bitmap checkBitmap = null;
    SkipListener listener = null;

    // multiline

    private int measuredHeight = 0;

    private int measuredWidth = 0;

    /**
     * Wrapped text size plus innerPadding on each side, computed by layoutText and used by
     * onMeasure for AT_MOST heights.
     */
    private int wrapWidth = 0;
    private int wrapHeight = 0;

    private float textWidth = 0f;
    /**
     * Line count times lineHeight; onDraw centers the text block vertically with it.
     */
    private float totalTextHeight = 0f;
    private float maxLineWidth = 0f;

    private float lineHeight = 0f;

    /**
     * Font ascent plus 3dp, set before layoutText; it is subtracted twice from the wrapping width
     * and added twice to the wrap size.
     */
    private float innerPadding = 0f;

    /** the list of lines text is broken into */
    private ArrayList lines = null;

    /** the array of lines */
    private String[] lineTexts = null;

    /** the array of line widths */
    private float[] lineWidths = null;

    private String layoutSource = null;

    public CheckableTextView(Context context) {
        super(context);
        this.context = context;
        text = "";
        textSize = (int) DeviceUtils.dpToPxFloat(11f, context);
        gap = (int) DeviceUtils.dpToPxFloat(3f, context);

        setDrawingCacheEnabled(false);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        // LightingColorFilter multiplies each channel by selectedTextColor and adds 1, tinting the
        // white tick bitmap; setFillColor rebuilds it.
        colorFilter = new LightingColorFilter(selectedTextColor, 1);

        setClickable(true);

        // text height from the font's ascent and descent
        textHeight = Math.abs(paint.ascent()) + Math.abs(paint.descent());

    }

    /**
     * Marks the row pressed only when the touch lands inside the padded hit area; a touch outside
     * clears any pressed state.
     */
    private void handleDown(float x, float y) {
        if (getHitArea().contains(x, y)) {
            paint.setColor(activeTextColor);
            pressed = true;
            invalidate();
        } else {
            resetPressed();
        }
    }


    /**
     * Greedy word wrap: each pass measures the current line plus the next BreakIterator segment.
     * When that exceeds textWidth, it closes the line before the segment and starts a new line at
     * it. A segment wider than textWidth stays whole on its own line. For "aa bb cc", where only
     * the full string overflows, the lines are "aa bb " and "cc". Trailing spaces stay in the line
     * and count in its width. Empty text yields one empty line.
     */
    private void layoutText(String text, float textSize, float maxWidth) {
        if (text == null) {
            throw new NullPointerException();
        }

        paint.setTextSize(textSize);

        layoutSource = text;

        // need to set textWidth before layout
        textWidth = maxWidth - (2f * innerPadding);
        // Uses the paint's ascent and descent at the new size, so it must follow setTextSize.
        lineHeight = getAscentHeight() + paint.descent();
        if (lines == null) {
            lines = new ArrayList();
        } else {
            lines.clear();
        }
        // break at word boundaries
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(text);

        int start = words.first();
        int end = words.next();
        int oldStart = start;

        while (end != BreakIterator.DONE) {
            // str is the candidate line through this segment; currentStr is the line as it stood
            // before the segment.
            String str = layoutSource.substring(start, end);
            String currentStr = layoutSource.substring(start, oldStart);
            if (measureLine(str) > textWidth) {
                if (currentStr.length() > 0) {
                    lines.add(currentStr);
                }
                start = oldStart;
            }

            oldStart = end;
            end = words.next();
        }

        // Whatever remains after the last overflow becomes the final line, added even when empty.
        String str = layoutSource.substring(start, oldStart);
        lines.add(str);

        // Arrays are reallocated only when the line count changes. Otherwise the old ones are
        // overwritten, and toArray fills lineTexts in place because the sizes match.
        if (lineTexts == null || lineTexts.length != lines.size()) {
            lineTexts = new String[lines.size()];
        }

        if (lineWidths == null || lineWidths.length != lines.size()) {
            lineWidths = new float[lines.size()];
        }

        lines.toArray(lineTexts);

        maxLineWidth = 0f;

        for (int i = 0; i < lineTexts.length; i++) {
            // measure the width of each line and keep the widest
            lineWidths[i] = measureLine(lineTexts[i]);

            if (maxLineWidth < lineWidths[i]) {
                maxLineWidth = lineWidths[i];
            }
        }
        // textWidth becomes the widest real line, so the wrap width shrinks to the text rather
        // than to the space offered.
        textWidth = maxLineWidth;
        totalTextHeight = lineHeight * lineTexts.length;
        // Example: a widest line of 300 px and innerPadding of 30 px give wrapWidth 360.
        wrapWidth = (int) (textWidth + (innerPadding * 2));
        wrapHeight = (int) (totalTextHeight + (innerPadding * 2));
    }

    private float measureLine(String line) {
        if (line == null) {
            throw new NullPointerException();
        }
        return paint.measureText(line);
    }

    /**
     * Area inside the view's padding. Its bottom uses measuredHeight, so it has a real size only
     * after onMeasure has run.
     */
    private RectF getHitArea() {
        return new RectF(leftPadding, topPadding, viewWidth - rightPadding, measuredHeight - bottomPadding);
    }

    /**
     * Runs on every up and cancel, so pressed never outlasts a gesture.
     */
    private void resetPressed() {
        paint.setColor(disabledColor);
        pressed = false;
        invalidate();
    }

    /**
     * ascent() is negative above the baseline, so negating it gives a positive height.
     */
    private float getAscentHeight() {
        return -paint.ascent();
    }
    public final String getText() {
        return text;
    }

    public final String getName() {
        return text;
    }

    public final void setAccentColor(int _accentColor) {
        accentColor = _accentColor;
    }

    public final void setListener(SkipListener _listener) {
        this.listener = _listener;
    }

    public final void setText(String _txt) {
        text = _txt;
    }

    public final void setChecked(boolean _checked) {
        checked = _checked;
    }

    public final void setPressedFillColor(int _pressedFillColor) {
        this.pressedFillColor = _pressedFillColor;
    }

    public final void setShowLogo(boolean _showLogo) {
        showLogo = _showLogo;
        // load check bitmap
        checkBitmap = ImageLoader.loadTick(context);
        checkBitmap = DeviceUtils.scaleBitmap(checkBitmap, (int) DeviceUtils.dpToPxFloat(9f, context), (int) DeviceUtils.dpToPxFloat(10f, context));
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void markChecked()
    {
        marked = true;
    }

    /**
     * Rebuilds the filter so the tick tint stays in step with the selected color.
     */
    public final void setFillColor(int fillColor) {
        selectedTextColor = fillColor;
        colorFilter = new LightingColorFilter(fillColor, 1);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // One-time layout: the width and padding are known only once the view is sized, so
        // wrapping happens on the first draw and is not repeated. lineTexts keeps that result even
        // if setText is called later.
        if (!laidOut) {
            leftPadding = getPaddingLeft();
            topPadding = getPaddingTop();
            rightPadding = getPaddingRight();
            bottomPadding = getPaddingBottom();
            laidOut = true;
            viewWidth = getWidth();
            viewHeight = getHeight();
            String lText = this.text;
            float lTextSize = textSize;
            // The wrap width is the view width less 3dp and one gap on each side. At density 2 and
            // a width of 600 px, that is 600 - 12 - 12 = 576, before layoutText also removes
            // innerPadding twice.
            float lMaxWidth = viewWidth - (2f * DeviceUtils.dpToPxFloat(3f, context)) - (2f * gap);

            if (lText == null) {
                throw new NullPointerException();
            }

            try {
                innerPadding = getAscentHeight() + DeviceUtils.dpToPxFloat(3f, context);

                this.layoutText(lText, lTextSize, lMaxWidth);
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the view still gets lines to draw: a fixed message at size 4,
                // wrapped to 200 px.
                this.layoutText("TEXT PARSE ERROR", 4f, 200f);
            }

            // Asks for a new measure pass so onMeasure can switch to wrapWidth and wrapHeight now
            // that laidOut is true.
            requestLayout();
            forceLayout();
        }

        // fill background
        if (checked || pressed) {
            paint.setColor(pressedFillColor);
        } else {
            paint.setColor(idleFillColor);
        }

        paint.setStyle(Paint.Style.FILL);

        // Box inset by the padding, with the same bounds as getHitArea.
        canvas.drawRect(leftPadding, topPadding, viewWidth - rightPadding, measuredHeight - bottomPadding, paint);

        // accent color if needed
        if (!checked && !pressed) {
            paint.setColor(accentColor);

            // Strip from the left edge, leftPadding times 2 plus 3dp plus 3 gaps wide, over the
            // full height.
            canvas.drawRect(0, 0, (leftPadding * 2f) + DeviceUtils.dpToPxFloat(
                    3f, context) + (gap * 3f), viewHeight, paint);
        }

        // draw tick

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DeviceUtils.dpToPxFloat(1f, context));

        // Without the logo, idle rows draw a bar and checked or pressed rows draw the tick bitmap;
        // with the logo, a circle of radius gap is drawn.
        if (!showLogo) {
            float left = leftPadding + DeviceUtils.dpToPxFloat(3f, context);
            float right = left + (gap * 2f);

            if (!checked && !pressed) {
                float centerY = viewHeight / 2f;

                canvas.drawRect(left, gap + centerY, right, (viewHeight / 2f) - gap, paint);
            } else {
                if (!checked && !pressed) {
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(selectedTextColor);

                    paint.setColorFilter(colorFilter);
                }

                canvas.drawBitmap(checkBitmap, left, (viewHeight / 2f) - (checkBitmap.getHeight() / 2), paint);

                // The filter is cleared right after drawBitmap so it doesn't tint the text drawn
                // later with the same paint.
                paint.setColorFilter(null);
            }
        } else {
            if (checked || pressed) {
                paint.setColor(selectedTextColor);
            }
            canvas.drawCircle(leftPadding
                            + DeviceUtils.dpToPxFloat(3f, context) + gap,
                    viewHeight / 2f, gap, paint);
        }

        if (checked || pressed) {
            paint.setColor(selectedTextColor);

        } else {
            paint.setColor(normalTextColor);
        }

        paint.setStyle(Paint.Style.FILL);

        paint.getTextBounds(text, 0, text.length(), textBounds);

        // draw text

        for (int i = 0; i < lineTexts.length; i++) {

            String text = lineTexts[i];

            paint.setStyle(Paint.Style.FILL);

            paint.setStrokeWidth(0f);

            lineWidth = measureLine(text);

            // Text starts past the marker at leftPadding + 3dp + 4 gaps + 3dp; at density 2 with
            // no padding, that is 6 + 24 + 6 = 36 px.
            float x = leftPadding + DeviceUtils.dpToPxFloat(3f, context)
                    + (gap * 4f) + DeviceUtils.dpToPxFloat(3f, context);

            // Centers the block: with viewHeight 66, two lines of height 30 and an ascent of 24,
            // the baselines are 33 - 30 + 0 + 24 = 27 and 57.
            float y = (viewHeight / 2f) - (totalTextHeight / 2f) + (lineHeight * i) + getAscentHeight();

            if (canvas == null || text == null) {
                throw new NullPointerException();
            }

            canvas.drawText(text, x, y, paint);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Fallback size of 200dp by 33dp, used when the spec doesn't fix a dimension.
        int width = (int) DeviceUtils.dpToPxFloat(200f, context);
        int height = (int) DeviceUtils.dpToPxFloat(33f, context);

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        if (wMode == MeasureSpec.EXACTLY) {
            measuredWidth = wSize;
        } else if (wMode == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(width, wSize);
        } else {
            measuredWidth = width;
        }
        if (hMode == MeasureSpec.EXACTLY) {
            measuredHeight = hSize;
            // viewHeight follows an exact height so that drawing centers on the final size.
            viewHeight = measuredHeight;
        } else if (hMode == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(height, hSize);
            // After the first layout, an AT_MOST height switches both dimensions to the wrapped
            // text size, replacing even an exact width.
            if (laidOut) {
                measuredWidth = wrapWidth;
                measuredHeight = wrapHeight;
                viewHeight = measuredHeight;
            }
        } else {
            measuredHeight = height;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        boolean retv = false;

        // super keeps the platform's click handling for this clickable view.
        super.onTouchEvent(event);

        int action = event.getAction();

        int eventMask = action & MotionEvent.ACTION_MASK;

        float x = event.getX();
        float y = event.getY();

        // While touchDisabled is set, nothing changes and the event is reported unhandled.
        if (!touchDisabled) {
            switch (eventMask) {
                case MotionEvent.ACTION_DOWN:
                    handleDown(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    if (getHitArea().contains(x, y)) {
                        // A release inside the hit area toggles checked; the listener is told only
                        // when the row becomes checked.
                        if (checked) {
                            checked = false;
                        } else {
                            checked = true;
                            if (listener != null) {
                                // notify the listener
                                listener.onHintPressed();
                            }
                        }
                    }
                    resetPressed();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    resetPressed();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    handleDown(x, y);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // A secondary pointer's release toggles the same way but notifies the listener
                    // on both check and uncheck. x and y come from getX and getY without an index,
                    // so they are the first pointer's position.
                    if (getHitArea().contains(x, y)) {
                        if (checked) {
                            checked = false;
                        } else {
                            checked = true;
                        }
                        if (listener != null) {
                            // notify the listener
                            listener.onHintPressed();
                        }
                    }
                    resetPressed();
                    break;
                default:
                    break;
            }
            // Every event is redrawn and consumed while touch is enabled.
            invalidate();
            retv = true;
        }
        return retv;
    }
}

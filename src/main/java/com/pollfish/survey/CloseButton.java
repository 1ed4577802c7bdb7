package com.pollfish.survey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import com.pollfish.images.ImageLoader;
import com.pollfish.overlay.DeviceUtils;

/**
 * View that represents the info icon
 *
 */
public final class CloseButton extends View
{
	/**
	 * Bold paint used for the cross lines, the bitmap draw and the text measurement.
	 */
	Paint paint;
	/**
	 * Bounds of the letter "i" at the paint's current text size. Filled in the constructor and
	 * again on the first draw.
	 */
	Rect textBounds;
	/**
	 * Full text size in pixels. It is kept so onDraw can set two thirds of it, e.g. 36 px becomes
	 * 24 px.
	 */
	int textSizePx;
	// Spacing derived from the view height.
	float buttonSpacing = 0;

	// Text height from the paint's ascent and descent.
	float textHeight = 0;

	// Flag to show/hide cross.
	boolean showCross = false;

	// Colour of icon
	int iconColor = Color.parseColor("#FFFFFFFF");

	// Size of cross stroke width.
	int strokeWidth = 3;

	// The view height.
	float viewHeight = 0;

	// The color of the active button
	int activeColor = Color.parseColor("#FF64BCBD");

	// Normal background
	int normalBackground = Color.parseColor("#FF232323");

	// The flash when pressed color 
	int pressedBackground = Color.parseColor("#FF64BCBD");

	// Default tint color of the icon
	int defaultTint = Color.parseColor("#FF232323");

	// Touch tint lighter color of the icon
	int highlightColor = Color.parseColor("#FFFFFFFF");

	// Has the view been measured?
	boolean measured = false;

	// lastOffset of cross icon from centre.
	float lastOffset = 0;
	/**
	 * Only paddingBottom has an explicit initializer. The other float fields take the default 0.
	 */
	float paddingLeft, paddingTop, paddingRight, paddingBottom = 0;

	Context context;
	/**
	 * Info bitmap, already scaled to 22x22dp. onDraw reads its width and height to centre it.
	 */
	Bitmap icon = null;

	/**
	 * CloseButton constructor.
	 * @param context
	 */
	public CloseButton (final Context context)
	{
		super(context);
		this.context = context;
		setDrawingCacheEnabled(false);
		// 18dp text size. It is cut to two thirds in onDraw if the view turns out too small.
		this.textSizePx = (int) DeviceUtils.dpToPxFloat(18f, context);

		// The loaded bitmap is replaced straight away by its scaled copy.
		this.icon = ImageLoader.loadInfo(context);
		// The info bitmap is scaled to 22x22dp once, here, and then drawn centred in onDraw.
		this.icon = DeviceUtils.scaleBitmap(this.icon, (int) DeviceUtils.dpToPxFloat(22f, context),
				(int) DeviceUtils.dpToPxFloat(22f, context));

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(this.iconColor);
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		// The cast truncates. 3dp at density 1.5 is 4.5 px, which gives a 4 px stroke.
		paint.setStrokeWidth((int) DeviceUtils.dpToPxFloat(this.strokeWidth, context));
		paint.setTextSize(this.textSizePx);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		this.setBackgroundColor(this.normalBackground);
		// Needed so the superclass onTouchEvent treats taps as clicks.
		this.setClickable(true);
		textBounds = new Rect();

		// Fetch the bounds for the text so we can calculate the text width.
		paint.getTextBounds("i", 0, 1, textBounds);
		// Full line height is the sum of the magnitudes of ascent (negative) and descent.
		textHeight = Math.abs(paint.ascent()) + Math.abs(paint.descent());

	}

	/**
	 * Sets the default state for the view when pressed.
	 */
	private void showPressed ()
	{
		// The background is set first, then the view is redrawn with it.
		this.setBackgroundColor(this.pressedBackground);
		this.invalidate();
	}

	/**
	 * Sets the active colour of the buttons.
	 * @param color
	 */
	public final void setActiveColor (final int color)
	{
		this.activeColor = color;
		this.invalidate();
	}

	/**
	 * Sets the active colour of the buttons by Hex.
	 * @param color
	 */
	public final void setActiveColorHex (final String color)
	{
		this.activeColor = Color.parseColor(color);
		this.invalidate();
	}

	/**
	 * Sets the showCross flag.
	 * @param showCross
	 */
	public final void setShowCross (boolean showCross)
	{
		this.showCross = showCross;
		this.invalidate();
	}

	/**
	 * Returns the status of the showCross flag.
	 * @return
	 */
	public final boolean isShowCross ()
	{
		return this.showCross;
	}

	/**
	 * Sets the background color that will be displayed when the cursor is pressed on the icon.
	 * @param color
	 */
	public final void setPressedBackground (int color)
	{
		this.pressedBackground = color;
		this.invalidate();
	}

	/**
	 * Draws either the cross or the info bitmap, both centred on viewHeight/2 horizontally and
	 * vertically, which assumes a square view.
	 */
	@Override
	protected final void onDraw (Canvas canvas)
	{
		// Fetch dimension data.
		if (!this.measured)
		{
			// Size and padding are cached on the first draw only. Later size changes are not
			// picked up.
			viewHeight = getHeight();
			paddingLeft = getPaddingLeft();
			paddingTop = getPaddingTop();
			paddingRight = getPaddingRight();
			paddingBottom = getPaddingBottom();
			// Flag that we've pulled this data.
			measured = true;
			// Worked test at density 2: 8dp is 16 px, so the full size stays only when viewHeight
			// / 2 is at least 32 plus the larger of textHeight and the letter's width.
			paint.getTextBounds("i", 0, 1, textBounds);
			// Shrink the text if the view is too small for it.
			if (viewHeight / 2 < (((int) DeviceUtils.dpToPxFloat(8f, context)) * 2) + Math
					.max(textHeight, textBounds.width()))
			{
				// Integer division, so 18dp at density 1.5 (27 px) becomes 18 px. textHeight keeps
				// the value from the full size.
				paint.setTextSize((textSizePx * 2) / 3);
			}
			// Since we only do this once make sure we flag for relayout.
			requestLayout();
		}
		// buttonSpacing is recomputed on every draw, but nothing in this view reads it.
		buttonSpacing = viewHeight / 6;

		// Draw the appropriate icon.
		if (showCross)
		{
			// Draw a cross centred in the view.
			canvas.drawLine(viewHeight / 2 - (int) DeviceUtils.dpToPxFloat(8f, context),
					viewHeight / 2 - (int) DeviceUtils.dpToPxFloat(8f, context),
					viewHeight / 2 + (int) DeviceUtils.dpToPxFloat(8f, context),
					viewHeight / 2 + (int) DeviceUtils.dpToPxFloat(8f, context), paint);
			// Second diagonal, top-right to bottom-left. The two lines make an X 16dp across, 8dp
			// each side of the centre.
			canvas.drawLine(viewHeight / 2 + (int) DeviceUtils.dpToPxFloat(8f, context),
					viewHeight / 2 - (int) DeviceUtils.dpToPxFloat(8f, context),
					viewHeight / 2 - (int) DeviceUtils.dpToPxFloat(8f, context),
					viewHeight / 2 + (int) DeviceUtils.dpToPxFloat(8f, context), paint);
		}
		else
		{
			// The icon's half-width is integer division. With viewHeight 100 and a 44 px icon, it
			// is drawn at (28, 28).
			canvas.drawBitmap(this.icon, viewHeight / 2 - this.icon.getWidth() / 2,
					viewHeight / 2 - this.icon.getHeight() / 2, paint);
		}
	}

	/**
	 * Shows the pressed colour on down, and on move tracks whether the finger is still inside the
	 * view. Up and cancel restore the normal background.
	 */
	@Override
	public final boolean onTouchEvent (final MotionEvent event)
	{
		// The mask strips the pointer index, so a second finger going down matches
		// ACTION_POINTER_DOWN whatever its index.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		final float x = event.getX();
		final float y = event.getY();
		switch (action)
		{
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			showPressed();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.setBackgroundColor(this.normalBackground);
			break;
		case MotionEvent.ACTION_MOVE:
			// While the cross is shown, a move keeps the current background and is not checked
			// against the bounds.
			if (!showCross)
			{
				// getX and getY are relative to this view, so the bounds start at 0,0 rather than
				// at the view's position.
				final RectF bounds = new RectF(0, 0, getWidth(), getHeight());
				if (bounds.contains(x, y))
				{
					showPressed();
				}
				else
				{
					// Revert to default press.
					this.setBackgroundColor(this.normalBackground);
					this.invalidate();
				}
			}
			break;
		}

		// Runs after every event, including actions the switch does not handle.
		this.invalidate();
		// Returning the superclass result keeps the standard click handling, which works because
		// the view was made clickable in the constructor.
		return super.onTouchEvent(event);
	}

}

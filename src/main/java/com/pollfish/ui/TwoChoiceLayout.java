/*
 * Shows a question's two answers as a pair of AnswerButtons side by side. The constructor builds a
 * horizontal LinearLayout as the only direct child, puts each button in it at half weight, and
 * wires tap handlers that disable the other button and report the chosen answer id. setOptions
 * gives the first two answers in map order to the buttons, and bindQuestion copies the question's
 * colors onto them. onMeasure sizes the child and evens out the two buttons' content heights once.
 * It then takes its own height from what is left of the grandparent's height, and onLayout places
 * the child in a grid cell.
 */
package com.pollfish.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pollfish.award.Answer;
import com.pollfish.award.Behaviour;
import com.pollfish.interfaces.OptionSelectListener;
import com.pollfish.interfaces.SkipListener;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.survey.AnswerButton;

import java.util.Iterator;
import java.util.LinkedHashMap;

public final class TwoChoiceLayout extends ViewGroup
{

	/**
	 * leftButton gets the first answer and rightButton the second. The click handlers reach into
	 * these package-private fields directly.
	 */
	AnswerButton leftButton;
	AnswerButton rightButton;
	Context context;
	Behaviour question;
	private int maxButtonWidth = 0;
	private int maxButtonHeight = 0;

	OptionSelectListener selectionListener = null;
	SkipListener skipListener = null;
	/**
	 * setOptions replaces this map, and the click handlers report a choice only when it holds two
	 * or more entries.
	 */
	LinkedHashMap options = new LinkedHashMap();

	public TwoChoiceLayout( Context context )
	{
		super( context, null );

		this.context = context;

		leftButton = new AnswerButton( context );
		rightButton = new AnswerButton( context );

		LinearLayout surface = new LinearLayout( context );
		surface.setWeightSum( 1 );
		// Measured with the width it may take, each half is as wide as the longer answer needs.
		surface.setMeasureWithLargestChildEnabled( true );
		surface.setOrientation( LinearLayout.HORIZONTAL );

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		// Each button has zero width and weight 0.5 out of a sum of 1, so the surface's width is
		// split evenly between the two.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f );
		
		// The outer padding is 14dp and the inner padding 7dp on each button, so the space between
		// the answers adds up to the same 14dp as the side margins.
		leftButton.setPadding( (int) DeviceUtils.dpToPxFloat( 14, context ), (int) DeviceUtils.dpToPxFloat( 0, context ), (int) DeviceUtils.dpToPxFloat( 7, context ), (int) DeviceUtils.dpToPxFloat( 0, context ) );
		leftButton.setOnClickListener( new FirstButtonClickListener(this) );
		rightButton.setPadding( (int) DeviceUtils.dpToPxFloat( 7, context ), (int) DeviceUtils.dpToPxFloat( 0, context ), (int) DeviceUtils.dpToPxFloat( 14, context ), (int) DeviceUtils.dpToPxFloat( 0, context ) );
		rightButton.setOnClickListener( new SecondButtonClickListener(this) );

		// The surface is the only direct child, so onMeasure and onLayout each work on one child.
		addView( surface, params1 );
		surface.addView( leftButton, params2 );
		surface.addView( rightButton, params2 );

		setBackgroundColor( Color.TRANSPARENT );
	}

	public void bindQuestion( Behaviour question )
	{
		this.question = question;
		
		// If the question is null or a getter throws, the remaining color setters are skipped
		// without notice.
		try
		{
			leftButton.setPressedFillColor( question.getPressedFillColor() );
			rightButton.setPressedFillColor( question.getPressedFillColor() );
			leftButton.setFillColor( question.getFillColor() );
			rightButton.setFillColor( question.getFillColor() );
		}
		catch ( Exception e )
		{
		}
	}

	public void setSelectionListener( OptionSelectListener listener )
	{
		selectionListener = listener;
	}

	public void setSkipListener( SkipListener listener )
	{
		skipListener = listener;
	}

	/**
	 * Answers after the second are ignored. With fewer than two answers the click handlers never
	 * report, because they check options.size() first.
	 */
	public void setOptions( LinkedHashMap answers )
	{
		options = answers;
		int k = 0;
		Iterator keys = answers.keySet().iterator();
		while ( keys.hasNext() )
		{
			Answer answer = (Answer) answers.get( keys.next() );
			if ( k == 0 )
			{
				leftButton.setTag( Integer.valueOf( answer.getAnswerId() ) );
				leftButton.setAnswerText( answer.getBody() );
			}
			else if ( k == 1 )
			{
				rightButton.setTag( Integer.valueOf( answer.getAnswerId() ) );
				rightButton.setAnswerText( answer.getBody() );
			}
			++k;
		}
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom )
	{
		int width = right - left;
		int height = bottom - top;
		int childNum = getChildCount();

		int visibleNum = 0;
		for ( int i = 0; i < childNum; ++i )
		{
			View childAt = getChildAt( i );
			if ( childAt.getVisibility() != GONE )
			{
				++visibleNum;
			}
		}
		
		if      (visibleNum == 0) return;

		// With the single visible child, the first pass gives heightNum 1 and ends at the
		// heightNum check. For a 700 by 300 view and a 700 by 200 child, that gives spaceX 0 and
		// spaceY 50, so the child sits 50px from the top.
		int widthNum = 1;
		int heightNum;
		int spaceX, spaceY;
		// add columns while the horizontal and vertical gaps keep getting closer to each other
		for ( int diff = Integer.MAX_VALUE;; widthNum++ )
		{
			// Rounds up the rows needed for visibleNum cells in widthNum columns: 5 cells in 2
			// columns need 4 / 2 + 1 = 3 rows.
			heightNum = (visibleNum - 1) / widthNum + 1;

			spaceX = (width - maxButtonWidth * widthNum) / (widthNum + 1);
			spaceY = (height - maxButtonHeight * heightNum) / (heightNum + 1);

			int uniSize = Math.abs( spaceY - spaceX );
			// Grids that leave cells empty get a tenfold penalty, so grids that fit exactly are
			// preferred.
			if ( heightNum * widthNum != visibleNum ) uniSize *= 10;
			// Once the gap difference stops shrinking, this goes back to the previous column
			// count. Decrementing visibleNum makes visibleNum / widthNum + 1 match the rounded-up
			// row count used above.
			if ( uniSize >= diff )
			{
				widthNum--;
				visibleNum--;
				heightNum = visibleNum / widthNum + 1;

				spaceX = (width - maxButtonWidth * widthNum) / (widthNum + 1);
				spaceY = (height - maxButtonHeight * heightNum) / (heightNum + 1);
				break;
			}
			if ( heightNum == 1 ) break;
			diff = uniSize;
		}
		// When the buttons are larger than the view, the space comes out negative and is clamped
		// to a zero gap.
		int gapX = Math.max( 0, spaceX );
		int gapY = Math.max( 0, spaceY );

		// Each cell takes its share of what is left after the gaps: 700px wide with one column and
		// no gap gives a 700px cell.
		int clmWidth = (width - (widthNum + 1) * gapX) / widthNum;
		int clmHeight = (height - (heightNum + 1) * gapY) / heightNum;

		int counter = 0;
		for ( int i = 0; i < childNum; ++i )
		{
			View v = getChildAt( i );
			if ( v.getVisibility() != GONE )
			{
				int row = counter / widthNum;
				int column = counter % widthNum;
				int cellX = clmWidth * column + (column + 1) * gapX;
				int cellY = clmHeight * row + (row + 1) * gapY;
				// With a zero gap, the last column and the last row stretch to right and bottom.
				v.layout( cellX, cellY, (gapX == 0 && column == widthNum - 1) ? right : (cellX + clmWidth), (gapY == 0 && row == heightNum - 1) ? bottom : (cellY + clmHeight) );
				++counter;
			}
		}
	}

	@Override
	protected void onMeasure( int widthS, int heightS )
	{
		maxButtonWidth = 0;
		maxButtonHeight = 0;

		// In the first pass children are limited only by the available size, and both specs use
		// the width size.
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec( MeasureSpec.getSize( widthS ), MeasureSpec.AT_MOST );
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec( MeasureSpec.getSize( widthS ), MeasureSpec.AT_MOST );

		int childNum = getChildCount();

		for ( int i = 0; i < childNum; ++i )
		{
			View childView = getChildAt( i );
			if ( childView.getVisibility() != GONE )
			{
				childView.measure( widthMeasureSpec, heightMeasureSpec );
				maxButtonWidth = Math.max( maxButtonWidth, childView.getMeasuredWidth() );
				maxButtonHeight = Math.max( maxButtonHeight, childView.getMeasuredHeight() );
			}
		}

		// The second pass forces the surface to exactly the widest and tallest sizes found.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec( maxButtonWidth, MeasureSpec.EXACTLY );
		heightMeasureSpec = MeasureSpec.makeMeasureSpec( maxButtonHeight, MeasureSpec.EXACTLY );

		for ( int i = 0; i < childNum; ++i )
		{
			View childView = getChildAt( i );
			if ( childView.getVisibility() != GONE )
			{
				childView.measure( widthMeasureSpec, heightMeasureSpec );
			}
		}

		// Once both buttons have a text layout and either needs a resize, both get the taller
		// content height and a new layout is requested. sizesFixed becomes true on that pass even
		// when no resize was needed, so later answer changes are not evened out again.
		if ( sizesFixed == false && leftButton.hasTextLayout() && rightButton.hasTextLayout() )
		{
			if (leftButton.needsResize() || rightButton.needsResize() )
			{

				leftButton.measureContent();
				rightButton.measureContent();

				int maxHeight = Math.max( leftButton.getContentHeight(), rightButton.getContentHeight() );
				leftButton.setContentHeight( maxHeight );
				rightButton.setContentHeight( maxHeight );
				this.requestLayout();
			}
			sizesFixed = true;
		}

		// This view's parent and grandparent must be ViewGroups. The grandparent's laid-out height
		// is zero before its first layout.
		ViewGroup publicPart = (ViewGroup) this.getParent();
		parentHeight = ( (ViewGroup) publicPart.getParent() ).getHeight();

		int activeChildSize = 0;
		// Only the parent's first three children count, each giving its height minus its top and
		// bottom padding. This view counts too if it is one of those three.
		for ( int i = 0; i < publicPart.getChildCount(); ++i )
		{
			if ( i >= 3 )
			{
				break;
			}
			activeChildSize += publicPart.getChildAt( i ).getHeight()
					- publicPart.getChildAt( i ).getPaddingBottom()
					- publicPart.getChildAt( i ).getPaddingTop();
		}

		parentHeight -= activeChildSize;

		// Takes the space left minus 35dp when that space exceeds the tallest button plus 35dp;
		// otherwise it takes the tallest button's height. With 35dp = 70px and 200px buttons,
		// 900px left gives 830px and 250px left gives 200px.
		int measuredHeight = ( parentHeight > 0 && parentHeight > maxButtonHeight + (int) DeviceUtils.dpToPxFloat( 35, context ) )
				? parentHeight - (int) DeviceUtils.dpToPxFloat( 35, context )
				: maxButtonHeight;

		// The width is always the spec's size, whatever its mode.
		setMeasuredDimension( MeasureSpec.getSize( widthS ), measuredHeight );
	}

	/**
	 * onMeasure sets this once, and neither setOptions nor bindQuestion clears it.
	 */
	boolean sizesFixed = false;
	/**
	 * Keeps, from the last measure pass, the grandparent's height minus the parent children that
	 * were counted.
	 */
	int parentHeight = 0;

	@Override
	protected void onDraw( Canvas canvas )
	{

	}

}

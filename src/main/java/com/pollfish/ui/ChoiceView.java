/*
 * Lays out answer options as CheckableTextView children in a two-column grid. addOptions makes one
 * child per Answer, tags it with its answer id, colors it from the bound question and gives it the
 * skip listener. Only CIRCLE_TYPE children get this view as their click listener, and onClick
 * passes the tapped child's id to the selection listener. onMeasure makes every child half the
 * widest child wide and as tall as the tallest child, and onLayout places them row by row with
 * 10dp gaps. setQuestion and setSkipListener must be called before addOptions, which reads both
 * when it builds each child.
 */
package com.pollfish.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.pollfish.award.Answer;
import com.pollfish.award.Behaviour;
import com.pollfish.constants.ShapeType;
import com.pollfish.interfaces.OptionSelectListener;
import com.pollfish.interfaces.SkipListener;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.survey.CheckableTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class ChoiceView extends ViewGroup implements View.OnClickListener
{

	private int columnWidth = 0;
	private int rowHeight = 0;

	Context context;
	final ShapeType shapeType;

	/**
	 * Holds the same children that are added as views, in insertion order; getItems hands back
	 * this list itself.
	 */
	ArrayList items = new ArrayList();
	Behaviour question;

	OptionSelectListener selectionListener = null;
	SkipListener skipListener = null;
	LinkedHashMap options = new LinkedHashMap();

	/**
	 * Both gaps are set again to 10dp in pixels on every layout pass.
	 */
	int horizontalGap = 0;
	int verticalGap = 0;

	public ChoiceView( Context context, ShapeType shapeType )
	{
		super( context, null );

		this.context = context;
		this.shapeType = shapeType;
		
		setBackgroundColor( Color.TRANSPARENT );
	}

	public ArrayList getItems()
	{
		return items;
	}

	/**
	 * Rectangles are ticked boxes, which are taken with a submit button; a circle is taken by its tap.
	 */
	public ShapeType getShapeType()
	{
		return shapeType;
	}

	/**
	 * The prompt over the options is what the grid is announced as.
	 */
	public void setText( String text )
	{
		setContentDescription( text );
	}

	public void setQuestion( Behaviour question )
	{
		this.question = question;
	}

	public void setSelectionListener( OptionSelectListener listener )
	{
		selectionListener = listener;
	}

	public void setSkipListener( SkipListener listener )
	{
		skipListener = listener;
	}

	public void addOptions( LinkedHashMap answers )
	{
		Iterator keys = answers.keySet().iterator();
		while ( keys.hasNext() )
		{
			// A LinkedHashMap keeps its insertion order, so the options appear in the order the
			// caller put them in.
			Answer answer = (Answer) answers.get( keys.next() );

			CheckableTextView ctv = new CheckableTextView( context );
			ctv.setShowLogo( shapeType == ShapeType.CIRCLE_TYPE );
			if ( shapeType == ShapeType.CIRCLE_TYPE )
			{
				ctv.setOnClickListener( this );
			}
			ctv.setText( answer.getBody() );

			// If no question is bound, or a getter throws, the exception is swallowed and the
			// remaining color setters for this child are skipped.
			try
			{
				ctv.setPressedFillColor( question.getPressedFillColor() );
				ctv.setAccentColor( question.getAccentColor() );
				ctv.setFillColor( question.getFillColor() );
			}
			catch ( Exception e )
			{
			}
			
			ctv.setListener( skipListener );
			// The answer id stored as the tag is what onClick reports, as a string.
			ctv.setTag( Integer.valueOf( answer.getAnswerId() ) );

			items.add( ctv );
			addView( ctv );
		}
	}
	
	/**
	 * A circle option's tap takes its one answer.
	 */
	public void onClick( View v )
	{
		// setSelectionListener must have been called first, because with no listener set a tap
		// throws NullPointerException.
		selectionListener.onOptionSelected( v.getTag().toString(), true );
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

		// Half the visible count, rounded down (5 visible gives 2); it is used only in the
		// bottom-edge check.
		int widthNum = (visibleNum / 2);

		horizontalGap = (int) DeviceUtils.dpToPxFloat( 10, context );
		verticalGap = (int) DeviceUtils.dpToPxFloat( 10, context );
	  // Two columns share the width left over after three gaps. For example, 700px with a 20px gap
	  // gives (700 - 60) / 2 = 320px per column.
	  width -= 3*horizontalGap;
    width /= 2;

		int counter = 0;
		for ( int i = 0; i < childNum; ++i )
		{
			View v = getChildAt( i );
			if ( v.getVisibility() != GONE )
			{
				// Children fill the grid left to right, two per row, so the fourth visible child
				// (counter 3) goes in row 1, column 1.
				int row = counter / 2;
				int column = counter % 2;
				int cellX = horizontalGap * (column + 1) + column * width;
				// In row 0 the term row * height is zero. Later rows use the previous child's
				// measured height, set on the next line, and onMeasure makes that height the same
				// for every child.
				int cellY = verticalGap * (row + 1) + row * height;
				height = v.getMeasuredHeight();
				// A cell stretches to the right or bottom edge only when the gap is zero;
				// otherwise it is exactly the column width by the child's measured height.
				v.layout( cellX, cellY, (horizontalGap == 0 && column == 1) ? right : (cellX + width), (verticalGap == 0 && row == widthNum - 1) ? bottom : (cellY + height) );
				++counter;
			}
		}
	}

	@Override
	protected void onMeasure( int widthS, int heightS )
	{
		columnWidth = 0;
		rowHeight = 0;

		// In the first pass each child may take up to the available width, and both specs are
		// capped by the width size.
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec( MeasureSpec.getSize( widthS ), MeasureSpec.AT_MOST );
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec( MeasureSpec.getSize( widthS ), MeasureSpec.AT_MOST );

		int childNum = getChildCount();

		for ( int i = 0; i < childNum; ++i )
		{
			View childView = getChildAt( i );
			if ( childView.getVisibility() != GONE )
			{
				childView.measure( widthMeasureSpec, heightMeasureSpec );
				// Keeps half the widest child's width, so children 400px and 300px wide give
				// 200px.
				columnWidth = Math.max( columnWidth, childView.getMeasuredWidth() / 2 );
				rowHeight = Math.max( rowHeight, childView.getMeasuredHeight() );
			}
		}

		// The second pass forces every visible child to the same column width and row height, so
		// the grid is uniform.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec( columnWidth, MeasureSpec.EXACTLY );
		heightMeasureSpec = MeasureSpec.makeMeasureSpec( rowHeight, MeasureSpec.EXACTLY );

		for ( int i = 0; i < childNum; ++i )
		{
			View childView = getChildAt( i );
			( (CheckableTextView) childView ).markChecked();
			if ( childView.getVisibility() != GONE )
			{
				childView.measure( widthMeasureSpec, heightMeasureSpec );
			}
		}

		// The height is the number of rows times rowHeight plus a 10dp gap above each row and one
		// below the last. All children count here, including GONE ones, so 5 children give 3 *
		// rowHeight + 4 gaps.
		setMeasuredDimension( resolveSize( columnWidth * 2, widthS ), resolveSize( rowHeight * (int) Math.ceil( (double) childNum / 2. ) + (int) DeviceUtils.dpToPxFloat( 10, context ) * ((int) Math.ceil( (double) childNum / 2) + 1), heightS ) );
	}
}

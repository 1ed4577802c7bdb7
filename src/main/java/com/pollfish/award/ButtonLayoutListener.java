/*
 * Fades the results view in once it has been laid out. For the rectangles shape only, it also adds
 * a styled submit button below that view. SurveyLayoutListener registers this on the results view.
 * The survey's buttonShown flag keeps the work to one layout pass. Clicks on the button go to a
 * SubmitClickListener, which gathers the checked options.
 */
package com.pollfish.award;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pollfish.constants.ShapeType;
import com.pollfish.strings.LocalizedStrings;
import com.pollfish.overlay.DeviceUtils;

final class ButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final SurveyLayoutListener parent;
	
	ButtonLayoutListener(final SurveyLayoutListener parent) {
		this.parent = parent;
	}
	
	public final void onGlobalLayout() {
			
		// Adding the button triggers a new layout pass, so without this flag another button would
		// be added each time.
		if (!parent.layout.survey.buttonShown) {
			
			//create and add showing animation
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			// This is a 100 ms fade from fully transparent to opaque, and the same animation
			// object is reused for the button.
			anim.setDuration(100);
			parent.layout.survey.resultsView.startAnimation(anim);
			parent.layout.survey.resultsView.setVisibility(View.VISIBLE);
			
			//only the rectangles shape type gets a submit button
			// Only the rectangles shape gets a submit button; other shapes have no button added
			// here.
			if(parent.layout.survey.resultsView.getShapeType()==ShapeType.RECTANGLES_TYPE)
			{
				parent.layout.survey.submitButton = new Button(parent.context);
				
				parent.layout.survey.submitButton.setVisibility(View.INVISIBLE);
				parent.layout.survey.submitButton.startAnimation(anim);
				parent.layout.survey.submitButton.setVisibility(View.VISIBLE);
				parent.layout.survey.submitButton.setText(LocalizedStrings.getInstance().getSubmit());
				parent.layout.survey.submitButton.setTextColor(Color.parseColor("#FFFFFFFF"));
				
				parent.layout.survey.submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14.0f);			

				// Sizes are given in dp and converted to pixels for the screen density, so the
				// button keeps its physical size across devices.
				parent.layout.survey.submitButton.setPadding(0, (int) DeviceUtils.dpToPxFloat(4.0f, parent.context), 0, (int) DeviceUtils.dpToPxFloat(4.0f, parent.context));
				RelativeLayout.LayoutParams submitButtonLineRule = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) DeviceUtils.dpToPxFloat(38.0f,parent.context));
				submitButtonLineRule.setMargins((int) DeviceUtils.dpToPxFloat(10.0f, parent.context), (int) DeviceUtils.dpToPxFloat(3.0f, parent.context), (int) DeviceUtils.dpToPxFloat(14.0f, parent.context), 0);
				// The anchor is the id that AnswerLayoutListener gives the results view.
				submitButtonLineRule.addRule(RelativeLayout.BELOW,parent.layout.survey.resultsView.getId());
				//define the state list for btn background
				StateListDrawable shape = new StateListDrawable(); 
				// The pressed state must be added before the wild card, because the wild card
				// matches every state and would otherwise always be chosen.
				shape.addState(new int [] { android.R.attr.state_pressed },new ColorDrawable(Color.parseColor("#000000"))); 
				shape.addState(StateSet.WILD_CARD, new ColorDrawable(Color.parseColor("#2e2e2e")));
				//setBackground is missing on older platforms
				try {
					parent.layout.survey.submitButton.setBackground(shape);
				} catch (NoSuchMethodError ex) {
					parent.layout.survey.submitButton.setBackgroundDrawable(shape); 
				}
															
				//set onclick
					
				parent.layout.survey.submitButton.setOnClickListener(new SubmitClickListener(this));
					
				//add the submit button
				parent.layout.survey.container.addView(parent.layout.survey.submitButton,submitButtonLineRule);
			}
				
			// This is set even when no button was added, so other shapes also run this only once.
			parent.layout.survey.buttonShown = true;
		}
		
	}
	
}

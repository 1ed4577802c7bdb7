/*
 * Places the results view below the given text view and sizes it to fill the rest of its
 * container, the first time a layout pass reaches it. SurveyLayoutListener registers this on the
 * 'Powered by' text. The survey's listShown flag, shared with that listener, keeps the work to a
 * single pass.
 */
package com.pollfish.award;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class AnswerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final SurveyLayoutListener parent;
	final TextView textView;
	
	AnswerLayoutListener(final SurveyLayoutListener parent, final TextView textView) {
		this.parent = parent;
		this.textView = textView;
	}
	
	public final void onGlobalLayout() {
			
		// Global layout callbacks fire on every pass, and adding a view starts another one, so
		// this flag stops the results view from being added twice.
		if (!parent.layout.survey.listShown) {
						
			RelativeLayout.LayoutParams lineRule = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lineRule.addRule(RelativeLayout.BELOW,textView.getId());
			
			//set up some basic parameters of the view
			parent.layout.survey.resultsView.setId(17);
			parent.layout.survey.resultsView.setSelectionListener(parent.layout.survey.listener);
			parent.layout.survey.resultsView.setSkipListener(parent.layout.survey.resultListener);
			parent.layout.survey.resultsView.setQuestion(parent.layout.survey.presenter.getSurvey().getBehaviour());
			parent.layout.survey.resultsView.addOptions(parent.layout.survey.options);
			//add result view inside the container
			parent.layout.survey.container.addView(parent.layout.survey.resultsView, lineRule);
			
			//sum the content heights of the container's children
			int textViewHeightLandscape=0;
			// Each child adds its height minus its top and bottom padding. For example, in a 600px
			// container whose children contribute 50 and 20, the minimum height becomes 530.
			for(int i=0; i<parent.layout.survey.container.getChildCount();i++)
				textViewHeightLandscape=textViewHeightLandscape+parent.layout.survey.container.getChildAt(i).getHeight()-parent.layout.survey.container.getChildAt(i).getPaddingBottom()-parent.layout.survey.container.getChildAt(i).getPaddingTop();
			
			//let the result view take at least the remaining height
			parent.layout.survey.resultsView.setMinimumHeight(parent.layout.survey.container.getHeight()-textViewHeightLandscape);
						
			parent.layout.survey.listShown = true;
		}
		
	}
	
}

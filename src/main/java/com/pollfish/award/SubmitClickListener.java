package com.pollfish.award;

import android.view.View;

import com.pollfish.network.CompetitionAcceptedTask;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.survey.CheckableTextView;

import java.util.ArrayList;

/**
 * Submit handler of a multichoice question (built with its ButtonLayoutListener), or of the
 * completion view (built with the CompletionView and its Award). In visible mode the latter first
 * reports acceptance in the background, then closes if the survey is completed, or opens it again
 * otherwise.
 */
final class SubmitClickListener implements View.OnClickListener {
	
	final ButtonLayoutListener parent;
	final CompletionView view;
	final Award dialog;
	
	SubmitClickListener(final ButtonLayoutListener parent) {
		this.parent = parent;
		this.view = null;
		this.dialog = null;
	}

	SubmitClickListener(final CompletionView view, final Award dialog) {
		this.parent = null;
		this.view = view;
		this.dialog = dialog;
	}
	
	public final void onClick(final View v) {
		if (view != null) {
			onCompletionClick();
			return;
		}

		final ArrayList<CheckableTextView> multichoiceResult=parent.parent.layout.survey.resultsView.getItems();
		String idsString="";
		//if options exist continue
		if(multichoiceResult!=null&&multichoiceResult.size()>0){
			//count selected options
			int counter=0;									
			for(final CheckableTextView multichoiceButton:multichoiceResult) {
				// buttonState is built but unused, and calling getName on an element before the
				// null check below would throw for a null element.
				final String buttonState = "multichoiceButton name: "+multichoiceButton.getName()+
						" multichoiceButton id: "+multichoiceButton.getTag()+
						" multichoiceButton selected: "+multichoiceButton.isChecked();
					if(multichoiceButton!=null&&multichoiceButton.isChecked()) {	
						// Builds a comma-separated id list, for example tags 3 and 7 checked give
						// "3,7".
						if(counter==0)//for counter=0 put only the id of the button
							idsString=multichoiceButton.getTag().toString();
						else // for counter>0 separate the ids with ,
							idsString=idsString+","+multichoiceButton.getTag().toString();
						counter++;
					}
			}

			// Nothing is submitted when no option is checked or when no listener is set.
			if(counter>0&&parent.parent.layout.survey.listener!=null){
				//submit chosen answer
				parent.parent.layout.survey.listener.onOptionSelected(idsString, false);									}
		}
		
	}

	private void onCompletionClick() {
		if(view.owner.visible)
			new CompetitionAcceptedTask(DeviceUtils.getMacAddress(view.owner.listener.getActivity()),
					view.owner.listener.getSurvey().settings.surveyId,
					view.owner.listener.isDebug(),
					DeviceUtils.getPref(view.owner.activity, "API_KEY")).execute();
		// This branch runs in both modes; only the network report depends on visible.
		if(view.owner.listener.isCompleted())
            view.owner.listener.close();
		else
            view.owner.listener.open();
	}
}

package com.pollfish.award;

import android.view.View;

import com.pollfish.survey.CheckableTextView;

import java.util.ArrayList;

final class SubmitClickListener implements View.OnClickListener {
	
	final ButtonLayoutListener parent;
	
	SubmitClickListener(final ButtonLayoutListener parent) {
		this.parent = parent;
	}
	
	public final void onClick(final View v) {

		final ArrayList<CheckableTextView> multichoiceResult=parent.parent.layout.survey.resultsView.getOptions();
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
			final String submitMessage = "Multichoice Action submit: "+counter+" results with ids: "+idsString;

			// Nothing is submitted when no option is checked or when no listener is set.
			if(counter>0&&parent.parent.layout.survey.listener!=null){
				//submit chosen answer
				parent.parent.layout.survey.listener.submit(idsString, false);									}
		}
		
	}
}

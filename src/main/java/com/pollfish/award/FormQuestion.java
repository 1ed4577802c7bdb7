/*
 * Question type whose view is a SurveyLayout; bind stores the presenter, the container and the
 * skip listener on the question, then asks the presenter to show it.
 */
package com.pollfish.award;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pollfish.interfaces.OptionSelectListener;
import com.pollfish.interfaces.SkipListener;
import com.pollfish.ui.ChoiceView;
import com.pollfish.survey.AwardListener;

import java.util.LinkedHashMap;

public final class FormQuestion extends Question
{
	AwardListener presenter;
	OptionSelectListener listener;
	SkipListener resultListener;
	boolean fadedIn = false;
	boolean listShown = false;
	boolean buttonShown = false;
	RelativeLayout container;

	ChoiceView resultsView;
	Button submitButton;

	public FormQuestion(final int questionId, final int style, final String prompt,
	                    final LinkedHashMap options, final int heightOfTree) {
		super(questionId, style, prompt, options, heightOfTree);
	}

	@Override
	public final View createView(final Context context) {
		return new SurveyLayout(this, context, (byte) 0);
	}

	@Override
	public final void bind(final AwardListener presenter, final RelativeLayout container) {
		this.presenter = presenter;
		// The same presenter also serves as the option listener; the assignment compiles only
		// because AwardListener is an OptionSelectListener.
		this.listener = presenter;
		this.container = container;
		// The cast throws ClassCastException if the presenter's skip listener is not a
		// SkipListener.
		this.resultListener = (SkipListener)this.presenter.getSkipListener();
		// All fields are assigned before this call, so the presenter works with a fully bound
		// question.
		presenter.showQuestion(this, container);
	}
}

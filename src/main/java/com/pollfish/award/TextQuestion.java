/*
 * Question type shown as a prompt with a two-choice results view; createView builds a
 * TextQuestionView, which starts the layout chain that fills the container bound here.
 */
package com.pollfish.award;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.pollfish.interfaces.OptionSelectListener;
import com.pollfish.interfaces.SkipListener;
import com.pollfish.ui.TwoChoiceLayout;
import com.pollfish.survey.AwardListener;

import java.util.LinkedHashMap;

public final class TextQuestion extends Question
{
	RelativeLayout container;

	AwardListener presenter;
	OptionSelectListener listener;
	SkipListener resultListener;
	/**
	 * These three flags track the layout chain: TextLayoutListener sets topViewsAdded,
	 * ResultsLayoutListener sets bottomViewAdded and FadeInListener sets fadedIn. TextQuestionView
	 * clears all three.
	 */
	boolean topViewsAdded = false;
	boolean bottomViewAdded = false;
	boolean fadedIn = false;

	TwoChoiceLayout resultsView;

	public TextQuestion(final int questionId, final int style, final String prompt,
	                    final LinkedHashMap options, final int heightOfTree) {
		super(questionId, style, prompt, options, heightOfTree);
	}

	@Override
	public final View createView(final Context context) {
		return new TextQuestionView(this, context, (byte) 0);
	}

	@Override
	public final void bind(final AwardListener presenter, final RelativeLayout container) {
		this.presenter = presenter;
		this.listener = presenter;
		this.container = container;
		// The chain's listeners read presenter, listener, resultListener and container, so bind
		// must run before the view is created.
		this.resultListener = (SkipListener)presenter.getSkipListener();
		presenter.showQuestion(this, container);
	}


}

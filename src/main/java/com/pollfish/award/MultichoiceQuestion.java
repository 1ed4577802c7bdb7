/*
 * Question type shown as checkable options with a submit button; createView builds a
 * MultichoiceView, whose constructor adds widgets to the container and reads the presenter and
 * listeners that bind stores.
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

public final class MultichoiceQuestion extends Question
{
	AwardListener presenter;
	OptionSelectListener listener;
	SkipListener resultListener;
	RelativeLayout container;
	ChoiceView multichoiceView;
	/**
	 * Cleared by MultichoiceView's constructor and set by MultichoiceFadeListener after the first
	 * fade.
	 */
	boolean fadedIn = false;
	Button submitButton;

	public MultichoiceQuestion(final int questionId, final int style, final String prompt,
	                           final LinkedHashMap options, final int heightOfTree) {
		super(questionId, style, prompt, options, heightOfTree);
	}

	@Override
	public final View createView(final Context context) {
		return new MultichoiceView(this, context, (byte) 0);
	}

	@Override
	public final void bind(final AwardListener presenter, final RelativeLayout container) {
		// bind must run before createView, because the MultichoiceView constructor dereferences
		// container and presenter.
		this.presenter = presenter;
		this.listener = presenter;
		this.container = container;
		this.resultListener = (SkipListener)presenter.getSkipListener();
		presenter.showQuestion(this, container);
	}
}

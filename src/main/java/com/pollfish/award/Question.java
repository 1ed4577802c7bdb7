/*
 * Base type for award-flow questions: holds the id, style, prompt, option map and tree height, and
 * leaves createView and bind to each subclass.
 */
package com.pollfish.award;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.pollfish.survey.AwardListener;

import java.util.LinkedHashMap;

public abstract class Question
{
	int questionId;
	int style;
	String prompt;
	LinkedHashMap options = new LinkedHashMap();
	int counter = 0;
	int offset = 0;
	int heightOfTree;
	public Question(final int questionId, final int style, final String prompt, final LinkedHashMap options, final int heightOfTree) {
		super();
		this.questionId = questionId;
		this.style = style;
		this.prompt = prompt;
		this.options = options;
		this.heightOfTree = heightOfTree;
	}


	public final int getQuestionId() {
		return questionId;
	}

	public abstract View createView(Context context);

	public final Answer getOption(final int id) {
		// The int id is boxed to Integer, so the map must be keyed by Integer; a map keyed by
		// String or Long returns null here. A value that is not an Answer throws
		// ClassCastException.
		return (Answer)options.get(id);
	}

	public abstract void bind(AwardListener presenter, RelativeLayout container);

	public final int getHeightOfTree() {
		return heightOfTree;
	}

}

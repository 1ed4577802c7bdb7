package com.pollfish.survey;

import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pollfish.award.Answer;
import com.pollfish.award.Award;
import com.pollfish.award.AwardInfo;
import com.pollfish.award.Question;
import com.pollfish.award.Survey;
import com.pollfish.award.SurveyOrAwardHolder;
import com.pollfish.constants.Position;
import com.pollfish.constants.RewardSource;
import com.pollfish.images.ImageLoader;
import com.pollfish.interfaces.OptionSelectListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.network.SaveAnswerTask;
import com.pollfish.network.SurveyViewedTask;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.strings.LocalizedStrings;
import com.pollfish.ui.PollfishController;

/**
 * The survey panel: the intro screen with its footer, then one question at a time between a header
 * bar and a progress bar, then the award's completion screen; or, for a won award, the award info
 * screen. It takes every question's answer, saves it and moves to the question the answer names.
 */
public final class AwardListener extends RelativeLayout implements OptionSelectListener,
		PollfishSurveyCompletedListener {

	final Context context;
	final PollfishController controller;
	final Activity activity;
	final boolean debug;

	/**
	 * The survey taken, or null for a panel that shows a won award.
	 */
	Survey survey;
	AwardInfo info;
	Award award;
	boolean awardVisible;

	RelativeLayout root;
	ScrollView scrollView;
	RelativeLayout scrollContent;
	View header;
	TextView footerBar;
	/**
	 * The container the current question builds itself in; it is put into the scroll view once
	 * the scroll view has its size.
	 */
	RelativeLayout questionContainer;
	/**
	 * The hint over the bottom of the questions while more of them lies below.
	 */
	ScrollHintLayout hint;

	boolean containerAttached = false;
	boolean built = false;
	boolean dismissed = false;
	boolean completed = false;
	boolean viewReported = false;

	public AwardListener(PollfishController controller, Survey survey, boolean debug) {
		super(controller.getContext());
		this.context = controller.getContext();
		this.controller = controller;
		this.activity = controller.getActivity();
		this.survey = survey;
		this.debug = debug;
		// Taps on the panel's empty areas go no further down to the host's views.
		setClickable(true);
	}

	/**
	 * Shows the panel; the first time, with its first screen.
	 */
	public final void open() {
		dismissed = false;
		// With no children the panel has never been built. Both runnables run on the UI thread in
		// the order posted, so the first screen exists before it shows.
		if (getChildCount() == 0) {
			post(new SurveyCheckRunnable(this));
		}
		post(new SurveyShowRunnable(this));
	}

	/**
	 * Builds the first screen of what the panel holds: the award info, or the survey's intro.
	 */
	final void checkSurvey() {
		// Award info takes precedence over the survey when both are set.
		if (info != null) {
			removeAllViews();
			addView(info.createView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else if (survey != null) {
			built = false;
			new LogoHeaderBuilder(this).run();
			// The intro's scroll view (id 62) ends with the footer and its take-survey button.
			ViewGroup introContent = (ViewGroup) ((ScrollView) root.findViewById(62)).getChildAt(0);
			introContent.addView(new SurveyFooterView(new SurveyController(this), context));
			// The viewed report goes out once per panel, not on every rebuild of the intro.
			if (!viewReported) {
				viewReported = true;
				// The key is the preference PollFish.init stored.
				new SurveyViewedTask(DeviceUtils.getMacAddress(activity), survey.getSurveyId(), debug,
						DeviceUtils.getPref(activity, "API_KEY")).execute();
			}
		}
	}

	final void display(boolean show) {
		if (show) {
			setVisibility(VISIBLE);
			DeviceUtils.createSlideAnimation(this, getPosition(), true);
		} else {
			setVisibility(GONE);
		}
	}

	/**
	 * Expanded, the panel shows the current question between the header and the progress bar;
	 * otherwise the intro.
	 */
	final void setExpanded(boolean expanded) {
		// Collapsing rebuilds the intro from scratch.
		if (!expanded) {
			checkSurvey();
			return;
		}
		// Each expand builds a new header, progress bar, container and hint; nothing from an
		// earlier expand is reused.
		header = buildHeader();
		footerBar = new TextView(context);
		// checkSurvey finds the intro's scroll view by id 62, so 57, 58 and 6 must stay distinct
		// from it.
		footerBar.setId(58);
		footerBar.setGravity(Gravity.CENTER);
		footerBar.setTextColor(Color.parseColor("#FFFFFFFF"));
		footerBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		footerBar.setBackgroundColor(Color.parseColor("#FF232323"));
		int pad = (int) DeviceUtils.dpToPxFloat(6f, context);
		footerBar.setPadding(pad, pad, pad, pad);
		questionContainer = new RelativeLayout(context);
		// The new container is not yet in the scroll view; it is placed there once the scroll view
		// has its size.
		containerAttached = false;
		hint = new ScrollHintLayout(context);

		// The bars and the hint are added to root after this, so they draw above what the builder
		// put there.
		new ScrollViewBuilder(this).run();

		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) DeviceUtils.dpToPxFloat(48f, context));
		headerParams.addRule(ALIGN_PARENT_TOP);
		root.addView(header, headerParams);
		LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footerParams.addRule(ALIGN_PARENT_BOTTOM);
		root.addView(footerBar, footerParams);
		// Given the new scroll view, since each expand replaces it.
		hint.setScrollView(scrollView);
		// Added last, so it draws over the bars and the questions.
		root.addView(hint);
	}

	/**
	 * The bar above the questions: the logo, the info icon, and the button that closes the panel.
	 */
	private View buildHeader() {
		RelativeLayout bar = new RelativeLayout(context);
		bar.setId(57);
		bar.setBackgroundColor(Color.parseColor("#FF232323"));
		ImageView logo = new ImageView(context);
		logo.setScaleType(ScaleType.FIT_XY);
		logo.setImageBitmap(ImageLoader.loadHeadLogo(context));
		bar.addView(logo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		CloseButton close = new CloseButton(context);
		// Only this button shows the cross; the info button is the same class without it.
		close.setShowCross(true);
		close.setId(6);
		close.setOnClickListener(new CloseListener(this));
		int size = (int) DeviceUtils.dpToPxFloat(48f, context);
		LayoutParams closeParams = new LayoutParams(size, size);
		closeParams.addRule(ALIGN_PARENT_RIGHT);
		bar.addView(close, closeParams);
		CloseButton infoButton = new CloseButton(context);
		infoButton.setOnClickListener(new InfoClickListener(this, false));
		// With no alignment rule, the info button sits at the top left, over the logo.
		bar.addView(infoButton, new LayoutParams(size, size));
		return bar;
	}

	/**
	 * Once the question container is in the scroll view, the current question is built in it.
	 */
	@Override
	public final void onViewAdded(View child) {
		super.onViewAdded(child);
		if (child == questionContainer && survey != null) {
			bindQuestion(survey.getQuestion(survey.getCurrentQuestionId()));
		}
	}

	private void bindQuestion(Question question) {
		// Every question builds into the same container, so the previous one is cleared first.
		questionContainer.removeAllViews();
		// e.g. page 2 with a tree height of 3 reads "3/5". The total is worked out again for each
		// question, so it can change as answers lead down other branches.
		footerBar.setText(LocalizedStrings.getInstance().questionProgress() + " " + (survey.getCurrentPage() + 1)
				+ "/" + (survey.getCurrentPage() + question.getHeightOfTree()));
		question.bind(this, questionContainer);
	}

	/**
	 * Called by the question's bind: the question's view builds its content into the container.
	 */
	public final void showQuestion(Question question, RelativeLayout container) {
		container.addView(question.createView(context));
	}

	/**
	 * Takes the answer ids a question's view has chosen ("3" or "3,7"): saves them, then shows
	 * the question the first answer leads to, or the completion screen after the last one.
	 */
	@Override
	public final void onOptionSelected(String answerIds, boolean singleChoice) {
		Question question = survey.getQuestion(survey.getCurrentQuestionId());
		// The answer is saved in the background before the panel moves on, whether or not a next
		// question follows; the panel does not wait for the save.
		new SaveAnswerTask(activity, DeviceUtils.getPref(activity, "API_KEY"), DeviceUtils.getMacAddress(activity),
				survey.getConfig().labels.getCompetitionId(), survey.getSurveyId(), question.getQuestionId(),
				answerIds, debug).execute();

		// Only the first chosen id picks the next question, e.g. "3,7" follows answer 3. An empty
		// or non-numeric first id throws NumberFormatException.
		Answer answer = question.getOption(Integer.parseInt(answerIds.split(",")[0].trim()));
		// No matching answer, or a null question for its next id, completes the survey.
		Question next = answer == null ? null : survey.getQuestion(answer.getNextQuestionId());
		if (next != null) {
			survey.setCurrentQuestionId(next.getQuestionId());
			// The page counts the questions shown so far and drives the progress bar.
			survey.setCurrentPage(survey.getCurrentPage() + 1);
			bindQuestion(next);
		} else {
			completed = true;
			// completed is set before the award attaches its completion screen to this panel.
			survey.getConfig().labels.getAward().attachListener(this, true);
		}
	}

	/**
	 * Shows the award's completion screen.
	 */
	public final void attach(Award award, boolean visible) {
		this.award = award;
		this.awardVisible = visible;
		built = false;
		// Whatever screen the panel held is replaced by the completion screen.
		removeAllViews();
		addView(award.createView(context, visible), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Takes the info of a won award; the panel shows it when it opens.
	 */
	public final void attachInfo(AwardInfo info) {
		this.info = info;
		// Before the panel is first built, the info waits for open, whose checkSurvey shows it.
		if (getChildCount() > 0) {
			checkSurvey();
		}
	}

	/**
	 * Builds the completion screen again, which downloads the award's picture again.
	 */
	public final void refresh() {
		if (award != null) {
			attach(award, awardVisible);
		} else {
			checkSurvey();
		}
	}

	/**
	 * Completing the award info (its email sent, or closed) closes the panel for good.
	 */
	public final void setCompleted(boolean completed) {
		this.completed = completed;
		// Only a panel holding award info closes here; on a survey panel this only records the
		// flag.
		if (completed && info != null) {
			controller.notifyAwardCompleted();
			dismiss(true);
		}
	}

	public final boolean isCompleted() {
		return completed;
	}

	/**
	 * Hides the panel, whether its survey or award is finished or only put aside; put aside, it
	 * shows the same screen when the indicator, shown again, opens it.
	 */
	public final void dismiss(boolean finished) {
		dismissed = true;
		post(new SurveyHideRunnable(this));
		// When the panel is only put aside, the indicator returns so the user can reopen it.
		if (!finished) {
			controller.showIndicator();
		}
	}

	/**
	 * Finishes the survey: tells the host and closes the panel.
	 */
	public final void close() {
		// The completion listener is this panel, so the controller is told before the panel hides.
		getCompletionListener().onPollfishSurveyCompleted();
		dismiss(true);
	}

	@Override
	public final void onPollfishSurveyCompleted() {
		controller.notifySurveyCompleted();
	}

	public final PollfishSurveyCompletedListener getCompletionListener() {
		return this;
	}

	/**
	 * The footer's button takes the survey, as the intro's button does.
	 */
	final void onActionButtonClicked() {
		setExpanded(true);
	}

	final SurveyOrAwardHolder getCurrentContent() {
		// A panel with a survey reports the survey even when it also holds award info, unlike
		// checkSurvey.
		return survey != null ? new SurveyOrAwardHolder(survey, RewardSource.SURVEY)
				: new SurveyOrAwardHolder(info, RewardSource.AWARD);
	}

	final void setTreeEnabled(ViewGroup tree, boolean enabled) {
		DeviceUtils.setEnabledRecursively(tree, enabled);
	}

	/**
	 * The panel takes the colour of its root, so no other colour shows at its edges while it
	 * slides.
	 */
	final void applyBackground(View view) {
		// Only a plain colour is copied; any other background leaves the panel's colour as it was.
		if (view.getBackground() instanceof ColorDrawable) {
			setBackgroundColor(((ColorDrawable) view.getBackground()).getColor());
		}
	}

	public final Survey getSurvey() {
		return survey;
	}

	public final Survey getSurveyInfo() {
		return survey;
	}

	/**
	 * The questions' scroll view, which shows its hint when an answer is marked.
	 */
	public final ScrollView getSkipListener() {
		return scrollView;
	}

	public final Position getPosition() {
		return controller.getPosition();
	}

	public final Activity getActivity() {
		return activity;
	}

	public final boolean isDebug() {
		return debug;
	}

	/**
	 * The header's close button: hides the panel, which the indicator opens again.
	 */
	private static final class CloseListener implements View.OnClickListener {
		final AwardListener panel;

		CloseListener(AwardListener panel) {
			this.panel = panel;
		}

		@Override
		public final void onClick(View v) {
			panel.dismiss(false);
		}
	}
}

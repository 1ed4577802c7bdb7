/*
 * Turns one response string into a Survey in a single parse call. The questions go first into a
 * SparseArray keyed by question id; then the behaviour, the competition and its award are read,
 * and a SurveyConfig and the Survey are built from them. The config starts with no image map and
 * only afterwards takes the map that survey.getImageBitmaps returns. A missing required key throws
 * JSONException out of parse before the task receives anything. parseBehaviour is package-visible,
 * so AwardsParser reads an award's colours the same way.
 */
package com.pollfish.parser;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;

import com.pollfish.award.Answer;
import com.pollfish.award.Award;
import com.pollfish.award.Behaviour;
import com.pollfish.award.Competition;
import com.pollfish.award.FormQuestion;
import com.pollfish.award.MultichoiceQuestion;
import com.pollfish.award.Question;
import com.pollfish.award.Survey;
import com.pollfish.award.SurveyConfig;
import com.pollfish.award.TextQuestion;
import com.pollfish.constants.EduSlideAction;
import com.pollfish.constants.Position;
import com.pollfish.constants.QuestionType;
import com.pollfish.network.ServiceAddress;
import com.pollfish.network.SurveyFetchTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a Survey from the survey service's answer to get/survey and hands it to the task:
 * <pre>
 * {"survey_id", "size", "credits", "has_incentive", "first_question", "end_message", "info_text",
 *  "terms_text", "behaviour_type", "behaviour": {"show_custom_indicator", "prompt", "fill_color",
 *  "pressed_fill_color", "accent_color", "custom_logo", "color", "selected_color",
 *  "button_text_color", "background_color"},
 *  "competition": {"id", "name", "end_time", "award": {"name", "image_url" (a path on the service)}},
 *  "questions": [{"id", "type" (0 single choice, 1 multiple choice), "style", "prompt",
 *                 "height", "answers": [{"id", "order", "body", "next_q"}]}]}
 * </pre>
 */
public final class SurveyParser {

	/**
	 * The raw response body; nothing is read from it until parse runs.
	 */
	final String json;
	final Activity activity;
	final Position position;

	public SurveyParser(String json, Activity activity, Position position) {
		this.json = json;
		this.activity = activity;
		this.position = position;
	}

	public final void parse(SurveyFetchTask task) throws JSONException {
		JSONObject root = new JSONObject(json);
		// Keyed by each question's own id, so a repeated id keeps only the later question; an
		// empty questions array leaves it empty.
		SparseArray questions = new SparseArray();
		JSONArray questionArray = root.getJSONArray("questions");
		for (int i = 0; i < questionArray.length(); i++) {
			Question question = parseQuestion(questionArray.getJSONObject(i));
			questions.put(question.getQuestionId(), question);
		}
		int surveyId = root.getInt("survey_id");
		Behaviour behaviour = parseBehaviour(root.getJSONObject("behaviour"));
		JSONObject comp = root.getJSONObject("competition");
		JSONObject award = comp.getJSONObject("award");
		// end_time is optional and becomes 0 when absent, while id and name must be present. The
		// award's image path is appended to the service base with no separator, so base B and path
		// /p give B/p.
		Competition competition = new Competition(comp.getInt("id"), comp.getString("name"), comp.optLong("end_time"),
				new Award(activity, award.getString("name"), ServiceAddress.base() + award.getString("image_url")));
		// The images map is null here and is set once the survey exists; the options start empty.
		SurveyConfig config = new SurveyConfig(surveyId, behaviour, null, competition, new LinkedHashMap());
		// size and first_question are required. credits and has_incentive default to 0 and false,
		// the three texts take optString's default, and an absent behaviour_type passes 0 to
		// fromCode.
		Survey survey = new Survey(surveyId, root.getInt("size"), root.optInt("credits"),
				root.optBoolean("has_incentive"), questions, config, root.getInt("first_question"),
				root.optString("end_message"), root.optString("info_text"), root.optString("terms_text"),
				EduSlideAction.fromCode(root.optInt("behaviour_type")), behaviour);
		// The settings show the images that are put into the survey's own map.
		config.images = survey.getImageBitmaps();
		// Reached only when every step above succeeded, so the task never gets a half-built
		// survey.
		task.deliverResult(survey);
	}

	/**
	 * Every colour key is required and goes through Color.parseColor, which reads forms such as
	 * #RRGGBB or #AARRGGBB and throws IllegalArgumentException for a string it cannot read. The
	 * two flags and the prompt are optional.
	 */
	static Behaviour parseBehaviour(JSONObject behaviour) throws JSONException {
		return new Behaviour(behaviour.optBoolean("show_custom_indicator"), behaviour.optString("prompt"),
				Color.parseColor(behaviour.getString("fill_color")), Color.parseColor(behaviour.getString("pressed_fill_color")),
				Color.parseColor(behaviour.getString("accent_color")), behaviour.optBoolean("custom_logo"),
				Color.parseColor(behaviour.getString("color")), Color.parseColor(behaviour.getString("selected_color")),
				Color.parseColor(behaviour.getString("button_text_color")), Color.parseColor(behaviour.getString("background_color")));
	}

	private static Question parseQuestion(JSONObject question) throws JSONException {
		JSONArray answerArray = question.getJSONArray("answers");
		ArrayList answers = new ArrayList();
		for (int i = 0; i < answerArray.length(); i++) {
			JSONObject item = answerArray.getJSONObject(i);
			// next_q becomes 0 when absent.
			answers.add(new Answer(item.getInt("id"), item.getInt("order"), item.getString("body"), item.optInt("next_q")));
		}
		// The options keep the answers' order, keyed by answer id as Question.getOption looks them up.
		Collections.sort(answers);
		LinkedHashMap options = new LinkedHashMap();
		for (int i = 0; i < answers.size(); i++) {
			Answer answer = (Answer) answers.get(i);
			// A repeated answer id replaces the earlier answer but keeps the earlier key's place
			// in the order, as LinkedHashMap does on re-insertion.
			options.put(Integer.valueOf(answer.getAnswerId()), answer);
		}
		int id = question.getInt("id");
		int style = question.optInt("style");
		String prompt = question.getString("prompt");
		int height = question.optInt("height");
		// resolveType sees the option count as well as the type code; any result other than the
		// two named cases builds a TextQuestion.
		switch (QuestionType.resolveType(question.getInt("type"), options.size())) {
			case MULTICHOICE_TYPE:
				return new MultichoiceQuestion(id, style, prompt, options, height);
			case RADIO_TYPE:
				return new FormQuestion(id, style, prompt, options, height);
			default:
				return new TextQuestion(id, style, prompt, options, height);
		}
	}
}

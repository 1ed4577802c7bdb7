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

	final String json;
	final Activity activity;
	final Position position;

	public SurveyParser(String json, Activity activity, Position position) {
		this.json = json;
		this.activity = activity;
		this.position = position;
	}

	public final void parse(SurveyFetchTask task) throws JSONException {
		JSONObject o = new JSONObject(json);
		SparseArray questions = new SparseArray();
		JSONArray qs = o.getJSONArray("questions");
		for (int i = 0; i < qs.length(); i++) {
			Question q = parseQuestion(qs.getJSONObject(i));
			questions.put(q.getQuestionId(), q);
		}
		int surveyId = o.getInt("survey_id");
		Behaviour behaviour = parseBehaviour(o.getJSONObject("behaviour"));
		JSONObject c = o.getJSONObject("competition");
		JSONObject a = c.getJSONObject("award");
		Competition competition = new Competition(c.getInt("id"), c.getString("name"), c.optLong("end_time"),
				new Award(activity, a.getString("name"), ServiceAddress.base() + a.getString("image_url")));
		SurveyConfig config = new SurveyConfig(surveyId, behaviour, null, competition, new LinkedHashMap());
		Survey survey = new Survey(surveyId, o.getInt("size"), o.optInt("credits"),
				o.optBoolean("has_incentive"), questions, config, o.getInt("first_question"),
				o.optString("end_message"), o.optString("info_text"), o.optString("terms_text"),
				EduSlideAction.fromCode(o.optInt("behaviour_type")), behaviour);
		// The settings show the images that are put into the survey's own map.
		config.images = survey.getImageBitmaps();
		task.deliverResult(survey);
	}

	static Behaviour parseBehaviour(JSONObject b) throws JSONException {
		return new Behaviour(b.optBoolean("show_custom_indicator"), b.optString("prompt"),
				Color.parseColor(b.getString("fill_color")), Color.parseColor(b.getString("pressed_fill_color")),
				Color.parseColor(b.getString("accent_color")), b.optBoolean("custom_logo"),
				Color.parseColor(b.getString("color")), Color.parseColor(b.getString("selected_color")),
				Color.parseColor(b.getString("button_text_color")), Color.parseColor(b.getString("background_color")));
	}

	private static Question parseQuestion(JSONObject q) throws JSONException {
		JSONArray as = q.getJSONArray("answers");
		ArrayList answers = new ArrayList();
		for (int i = 0; i < as.length(); i++) {
			JSONObject a = as.getJSONObject(i);
			answers.add(new Answer(a.getInt("id"), a.getInt("order"), a.getString("body"), a.optInt("next_q")));
		}
		// The options keep the answers' order, keyed by answer id as Question.getOption looks them up.
		Collections.sort(answers);
		LinkedHashMap options = new LinkedHashMap();
		for (int i = 0; i < answers.size(); i++) {
			Answer a = (Answer) answers.get(i);
			options.put(Integer.valueOf(a.getAnswerId()), a);
		}
		int id = q.getInt("id");
		int style = q.optInt("style");
		String prompt = q.getString("prompt");
		int height = q.optInt("height");
		switch (QuestionType.resolveType(q.getInt("type"), options.size())) {
			case MULTICHOICE_TYPE:
				return new MultichoiceQuestion(id, style, prompt, options, height);
			case RADIO_TYPE:
				return new FormQuestion(id, style, prompt, options, height);
			default:
				return new TextQuestion(id, style, prompt, options, height);
		}
	}
}

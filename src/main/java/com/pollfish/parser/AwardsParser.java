package com.pollfish.parser;

import android.app.Activity;

import com.pollfish.award.AwardInfo;
import com.pollfish.award.IndicatorSettings;
import com.pollfish.constants.EduSlideAction;
import com.pollfish.constants.Position;
import com.pollfish.network.AwardsFetchTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the AwardInfo from the survey service's answer to get/awards and hands it to the task:
 * <pre>
 * {"id", "message", "won", "behaviour_type", "behaviour": {as in a survey},
 *  "indicator": {"show_custom_indicator", "custom_logo"}}
 * </pre>
 */
public final class AwardsParser {

	final String json;
	final Activity activity;
	final Position position;

	public AwardsParser(String json, Activity activity, Position position) {
		this.json = json;
		this.activity = activity;
		this.position = position;
	}

	/**
	 * JSONException when "indicator", "id", "won" or "behaviour" is missing. A missing "message"
	 * becomes "", a missing "behaviour_type" 0, and missing indicator flags false.
	 */
	public final void parse(AwardsFetchTask task) throws JSONException {
		JSONObject root = new JSONObject(json);
		JSONObject indicator = root.getJSONObject("indicator");
		AwardInfo info = new AwardInfo(root.getInt("id"), root.optString("message"), root.getBoolean("won"),
				SurveyParser.parseBehaviour(root.getJSONObject("behaviour")), activity,
				EduSlideAction.fromCode(root.optInt("behaviour_type")),
				new IndicatorSettings(indicator.optBoolean("show_custom_indicator"), indicator.optBoolean("custom_logo")));
		// The task gets a result only when every field has parsed; if anything throws, nothing is
		// delivered.
		task.deliverResult(info);
	}
}

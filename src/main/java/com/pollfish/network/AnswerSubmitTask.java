/*
 * Sends one survey's stored answers to the service as a form POST and keeps a locally saved answer
 * queue in step with the outcome. The queue is a single preference named "QUEUE" holding entries
 * joined by "|", each entry being questionId:surveyId:compId:answerIds:time, and every
 * read-modify-write of it in the request path runs under PollfishController.queueLock.
 * doInBackground calls submitAnswers, which calls postAnswers. postAnswers either strips this
 * survey's entries from the queue through removeAnsweredFromQueue or merges them back in through
 * buildQueueString, depending on the HTTP status. onPostExecute then rereads the queue and, if it
 * is empty, hands control back to the controller.
 */
package com.pollfish.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.pollfish.award.AnswerRecord;
import com.pollfish.award.SavedSurveyAnswer;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.ui.PollfishController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance carries one SavedSurveyAnswer. The Boolean produced in the background is ignored
 * by onPostExecute, which decides what to do from the queue preference alone.
 */
public final class AnswerSubmitTask extends
		AsyncTask {
	String deviceId;
	String apiKey;
	Activity activity;
	SavedSurveyAnswer surveyAnswers;
	/**
	 * When true, the request is still sent with debug=true, but neither branch of postAnswers
	 * changes the queue.
	 */
	boolean LDebug = false;
	PollfishController controller = null;

	public AnswerSubmitTask(Activity activity, String apiKey, String deviceId, SavedSurveyAnswer surveyAnswers, PollfishController controller, boolean debug) {
		this.apiKey = apiKey;
		this.deviceId = deviceId;
		this.surveyAnswers = surveyAnswers;
		this.activity = activity;
		this.controller = controller;
		this.LDebug = debug;
	}

	/**
	 * Copies the fields into locals and delegates. Any exception that escapes postAnswers, such as
	 * a NullPointerException from trimming a null key or id, is printed and turns into a null
	 * result with the queue left as it was.
	 */
	private Boolean submitAnswers() {
		try {
			String LApiKey = apiKey;
			String LDeviceId = deviceId;
			boolean LDebug = this.LDebug;
			SavedSurveyAnswer LSurveyAnswers = surveyAnswers;
			return postAnswers(activity, LApiKey, LDeviceId, LSurveyAnswers,
					LDebug);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true only for status 200 or 304. A ClientProtocolException is caught silently and
	 * returns false without touching the queue. A plain IOException requeues the answers.
	 */
	private Boolean postAnswers(Activity activity, String api_key, String device_id, SavedSurveyAnswer LsavedSurveyAnswer, boolean LDebug) {
		
		boolean returnValue = false;
		HttpClient httpclient = new DefaultHttpClient();
		// Six form fields are posted: api_key, device_id, comp_id, s_id, qa_json (the answers as a
		// JSON array string) and debug.
		HttpPost httppost = new HttpPost(ServiceAddress.base() + "/v1/device/save/multi/answers");
		try {
			String fileLineToWrite = " sending request with - survey_id:"
					+ LsavedSurveyAnswer.getSurveyId() + " comp_id:"
					+ LsavedSurveyAnswer.getCompId();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			// trim() on a null api_key or device_id throws before any request is made;
			// submitAnswers catches that and returns null.
			nameValuePairs.add(new BasicNameValuePair("api_key", api_key.trim()));
			nameValuePairs
					.add(new BasicNameValuePair("device_id", device_id.trim()));
			nameValuePairs.add(new BasicNameValuePair("comp_id", String
					.valueOf(LsavedSurveyAnswer.getCompId()).trim()));
			nameValuePairs.add(new BasicNameValuePair("s_id", String
					.valueOf(LsavedSurveyAnswer.getSurveyId()).trim()));
			nameValuePairs.add(new BasicNameValuePair("qa_json", createQAJsonArray(
					LsavedSurveyAnswer.getAnswers()).toString()));
			nameValuePairs.add(new BasicNameValuePair("debug", String.valueOf(LDebug)));

			String messageToDisplay = "createQAJsonArray: "
					+ createQAJsonArray(LsavedSurveyAnswer.getAnswers())
							.toString();

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			fileLineToWrite = " response.getStatusLine(): "
					+ String.valueOf(response.getStatusLine());

			// 200 and 304 count as success. 403, 404 and every other code give false.
			if (response.getStatusLine().getStatusCode() == 200) {
				returnValue = true;
			} else if (response.getStatusLine().getStatusCode() == 403
					|| response.getStatusLine().getStatusCode() == 404) {
				returnValue = false;
			} else if (response.getStatusLine().getStatusCode() == 304) {
				returnValue = true;
			} else {
				returnValue = false;
			}
			/*
			 * If the server answered, the submitted answers are deleted from
			 * the queue. In case of an error they are saved again in the queue.
			 */
			if (response.getStatusLine().getStatusCode() == 200
					|| response.getStatusLine().getStatusCode() == 304
					|| response.getStatusLine().getStatusCode() == 400
					|| response.getStatusLine().getStatusCode() == 403
					|| response.getStatusLine().getStatusCode() == 404) {
				messageToDisplay = "Not sucessful: "
						+ response.getStatusLine().getStatusCode();
				fileLineToWrite = "Status code returned indicates to delete answers from queue with s_id: "
						+ LsavedSurveyAnswer.getSurveyId();
				// Runs for 200, 304, 400, 403 and 404, so a 400 still removes the entries even
				// though the method returns false. Removal is skipped in debug mode and when the
				// stored queue is null or blank.
				synchronized (PollfishController.queueLock) {
					String old_queue = DeviceUtils.getPref(activity, "QUEUE");
					fileLineToWrite = "Retrieve queue from preferences: "
							+ old_queue;
					if (old_queue != null && !LDebug
							&& old_queue.trim().equalsIgnoreCase("") == false) {
						this.removeAnsweredFromQueue(activity, old_queue);
					}
				}
			} else {
				fileLineToWrite = "Status code returned indicates to try to resave answer in queue with s_id: "
						+ LsavedSurveyAnswer.getSurveyId();
				fileLineToWrite = "Retrieve queue from preferences: "
						+ DeviceUtils.getPref(activity, "QUEUE");
				// Any other status keeps the answers for a later retry by writing the merged queue
				// string back under the same lock.
				if (!LDebug) {
					synchronized (PollfishController.queueLock) {
						/*
						 * if not answered or our servers not responded, add the
						 * answers to the queue again to re submit them in the
						 * future
						 */
						DeviceUtils.putPref(activity, "QUEUE",
								buildQueueString(LsavedSurveyAnswer));
					}
				}
			}

		} catch (ClientProtocolException e) {

		} catch (IOException e) {
			// A network failure requeues the answers exactly as a non-listed status does, again
			// skipped in debug mode.
			if (!LDebug) {
				synchronized (PollfishController.queueLock) {
					/*
					 * if not answered or our servers not responded, add the answers
					 * to the queue again to re submit them in the future
					 */
					DeviceUtils.putPref(activity, "QUEUE",
							buildQueueString(LsavedSurveyAnswer));
				}
			}
			e.printStackTrace();
		} finally {
			// The client is created per call, so its connection manager is shut down here on every
			// path, including after exceptions.
			httpclient.getConnectionManager().shutdown();
		}
		return returnValue;
	}

	/**
	 * Returns the queue string with this survey's answers added, building each entry as
	 * questionId:surveyId:compId:answerIds:time. For example, answer q9 of survey 12 in
	 * competition 3 becomes "9:12:3:" followed by the answer ids, another ":" and the time. It
	 * reads "QUEUE" itself, so callers hold queueLock while calling it.
	 */
	private String buildQueueString(SavedSurveyAnswer LsavedSurveyAnswer) {
		String newPrefence = "";
		String answerForPref = "";

		int count = 0;

		String old_queue = DeviceUtils.getPref(activity, "QUEUE");

		String messageToDisplay = "generateAnswerForPref to excisting preferences with string: "
				+ old_queue;

		// There are three cases. If the stored queue is null or blank, the method builds a fresh
		// string from the answers only. If it is non-empty, the method merges into it, skipping
		// duplicates.
		if (old_queue != null) {

			if (old_queue.trim().compareToIgnoreCase("") != 0) {

				String[] oldQueueArray = DeviceUtils.split(old_queue, "|");

				if (oldQueueArray.length > 0) {

					// Set to 1 when an existing entry matches the current answer on question,
					// survey and competition ids, compared case-insensitively.
					int questionFoundInQueue = 0;

					/*
					 * STEP 1 CREATE ANSWER STRING
					 */
					for (String key : LsavedSurveyAnswer.getAnswers().keySet()) {

						messageToDisplay = "key: " + key;

						AnswerRecord currentAnswerToSubmit = LsavedSurveyAnswer
								.getAnswers().get(key);

						messageToDisplay = "compare object with Survey Id: "
								+ LsavedSurveyAnswer.getSurveyId()
								+ " with Question Id: "
								+ currentAnswerToSubmit.getQuestionId()
								+ " and Competition Id: "
								+ LsavedSurveyAnswer.getCompId()
								+ " and answers: "
								+ currentAnswerToSubmit.getAnswerIds()
								+ " with questions in the queue";

						String[] queueQuestionArray = null;

						messageToDisplay = "num of questions in queue: "
								+ oldQueueArray.length;

						// Entries with three or fewer ":"-separated fields are not compared. The
						// scan stops at the first matching entry.
						for (int i = 0; i < oldQueueArray.length; i++) {
							queueQuestionArray = DeviceUtils.split(
									oldQueueArray[i], ":");
							messageToDisplay = "question - : " + i;

							if (queueQuestionArray.length > 3) {
								if (queueQuestionArray[0]
										.equalsIgnoreCase(currentAnswerToSubmit
												.getQuestionId())
										&& queueQuestionArray[1]
												.equalsIgnoreCase(LsavedSurveyAnswer
														.getSurveyId())
										&& queueQuestionArray[2]
												.equalsIgnoreCase(LsavedSurveyAnswer
														.getCompId())) {
									questionFoundInQueue = 1;
									messageToDisplay = "Survey id: "
											+ LsavedSurveyAnswer.getSurveyId()
											+ " - Question in queue with id: "
											+ queueQuestionArray[0]
											+ " Found in queue";
									break;
								} else {
									messageToDisplay = "Survey id: "
											+ LsavedSurveyAnswer.getSurveyId()
											+ " - Question in queue with id: "
											+ queueQuestionArray[0]
											+ " Not found in queue";
									questionFoundInQueue = 0;
								}
							}
						}

						// Only answers not already queued are appended, so resaving the same
						// survey does not duplicate entries.
						if (questionFoundInQueue == 0) {
							messageToDisplay = "adding the new qId: "
									+ currentAnswerToSubmit.getQuestionId();

							if (queueQuestionArray != null) {
								messageToDisplay = "Question with id: "
										+ queueQuestionArray[0]
										+ " added in preferences";
							}

							if (answerForPref.trim().equalsIgnoreCase("")) {
								answerForPref = currentAnswerToSubmit.getQuestionId()
										+ ":"
										+ LsavedSurveyAnswer.getSurveyId()
										+ ":"
										+ LsavedSurveyAnswer.getCompId()
										+ ":"
										+ currentAnswerToSubmit.getAnswerIds()
										+ ":"
										+ currentAnswerToSubmit.getTime();
							} else {
								answerForPref = answerForPref
										+ "|"
										+ currentAnswerToSubmit.getQuestionId()
										+ ":"
										+ LsavedSurveyAnswer.getSurveyId()
										+ ":"
										+ LsavedSurveyAnswer.getCompId()
										+ ":"
										+ currentAnswerToSubmit.getAnswerIds()
										+ ":"
										+ currentAnswerToSubmit.getTime();
							}
							messageToDisplay = "answerForPref: "
									+ answerForPref;
						} else {
							messageToDisplay = "answerForPref: "
									+ answerForPref;
						}
					}

					/*
					 * STEP 2 SAVE ANSWER STRING IN PREFERENCES
					 */
					if (!answerForPref.trim().equalsIgnoreCase("")) {
						// For example, with an old queue of "4:12:3:a:100" and new answers q4 and
						// q9, q4 is skipped and the result is "4:12:3:a:100|9:12:3:…", with q9's
						// answer ids and time in place of the ellipsis.
						newPrefence = old_queue + "|" + answerForPref;
					} else {
						newPrefence = old_queue;
					}
					// In this branch the merged string is written here, and the caller then writes
					// the same returned string again.
					DeviceUtils.putPref(activity, "QUEUE", newPrefence);

					messageToDisplay = "Final queue preferences string :"
							+ newPrefence;

				} else {
					/*
					 * Preferences exist but they are empty so add directly the
					 * questions to preferences
					 */
					/*
					 * STEP 1 CREATE ANSWER STRING
					 */
					for (String key : LsavedSurveyAnswer.getAnswers().keySet()) {

						AnswerRecord currentAnswerToSubmit = LsavedSurveyAnswer
								.getAnswers().get(key);

						// The first entry gets no leading "|". Each later entry is prefixed with
						// one.
						if (count == 0) {
							newPrefence = currentAnswerToSubmit.getQuestionId()
									+ ":"
									+ LsavedSurveyAnswer.getSurveyId()
									+ ":"
									+ LsavedSurveyAnswer.getCompId()
									+ ":"
									+ currentAnswerToSubmit.getAnswerIds()
									+ ":"
									+ currentAnswerToSubmit.getTime();
						} else {
							newPrefence = newPrefence
									+ "|"
									+ currentAnswerToSubmit.getQuestionId()
									+ ":"
									+ LsavedSurveyAnswer.getSurveyId()
									+ ":"
									+ LsavedSurveyAnswer.getCompId()
									+ ":"
									+ currentAnswerToSubmit.getAnswerIds()
									+ ":"
									+ currentAnswerToSubmit.getTime();
						}
						count++;
						messageToDisplay = "Try to insert answer with Question Id: "
								+ currentAnswerToSubmit.getQuestionId()
								+ " to excisting preferences with string: "
								+ old_queue;
					}
				}
			} else {
				/*
				 * Preferences exist but they are empty so add directly the
				 * questions to preferences
				 */
				/*
				 * STEP 1 CREATE ANSWER STRING
				 */
				for (String key : LsavedSurveyAnswer.getAnswers().keySet()) {

					AnswerRecord currentAnswerToSubmit = LsavedSurveyAnswer
							.getAnswers().get(key);

					if (count == 0) {
						newPrefence = currentAnswerToSubmit.getQuestionId()
								+ ":"
								+ LsavedSurveyAnswer.getSurveyId()
								+ ":"
								+ LsavedSurveyAnswer.getCompId()
								+ ":"
								+ currentAnswerToSubmit.getAnswerIds()
								+ ":"
								+ currentAnswerToSubmit.getTime();
					} else {
						newPrefence = newPrefence
								+ "|"
								+ currentAnswerToSubmit.getQuestionId()
								+ ":"
								+ LsavedSurveyAnswer.getSurveyId()
								+ ":"
								+ LsavedSurveyAnswer.getCompId()
								+ ":"
								+ currentAnswerToSubmit.getAnswerIds()
								+ ":"
								+ currentAnswerToSubmit.getTime();
					}
					count++;
					messageToDisplay = "Try to insert answer with Question Id: "
							+ currentAnswerToSubmit.getQuestionId()
							+ " and answers: "
							+ currentAnswerToSubmit.getAnswerIds()
							+ " to excisting preferences with string: "
							+ old_queue;
				}

			}
		} else {
			// preferences file is empty so add directly the questions to
			// preferences
			/*
			 * STEP 1 CREATE ANSWER STRING
			 */
			for (String key : LsavedSurveyAnswer.getAnswers().keySet()) {

				AnswerRecord currentAnswerToSubmit = LsavedSurveyAnswer
						.getAnswers().get(key);

				// Same entry layout as the merge branch, used when no queue preference exists yet.
				if (count == 0) {
					newPrefence = currentAnswerToSubmit.getQuestionId()
							+ ":"
							+ LsavedSurveyAnswer.getSurveyId()
							+ ":"
							+ LsavedSurveyAnswer.getCompId()
							+ ":"
							+ currentAnswerToSubmit.getAnswerIds()
							+ ":"
							+ currentAnswerToSubmit.getTime();
				} else {
					newPrefence = newPrefence
							+ "|"
							+ currentAnswerToSubmit.getQuestionId()
							+ ":"
							+ LsavedSurveyAnswer.getSurveyId()
							+ ":"
							+ LsavedSurveyAnswer.getCompId()
							+ ":"
							+ currentAnswerToSubmit.getAnswerIds()
							+ ":"
							+ currentAnswerToSubmit.getTime();
				}
				count++;
				messageToDisplay = "Try to insert answer with Question Id: "
						+ currentAnswerToSubmit.getQuestionId()
						+ " to excisting preferences with string: " + old_queue;
			}
		}
		messageToDisplay = "String to save in in preferences: " + newPrefence;

		return newPrefence;
	}

	/**
	 * Turns each AnswerRecord into an object {"q_id", "answer_ids", "time"}, in the map's
	 * iteration order. If a put throws, the exception is printed and the array built so far is
	 * returned.
	 */
	private static JSONArray createQAJsonArray(
			HashMap<String, AnswerRecord> LAnswers) {

		String messageToDisplay = "createQAJsonArray from array with size: "
				+ LAnswers.size();

		JSONArray array = new JSONArray();

		try {
			for (String key : LAnswers.keySet()) {
				AnswerRecord LAnsNext = LAnswers.get(key);
				JSONObject obj = new JSONObject();
				obj.put("q_id", LAnsNext.getQuestionId());
				obj.put("answer_ids", LAnsNext.getAnswerIds());
				obj.put("time", LAnsNext.getTime());
				array.put(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Rewrites "QUEUE" keeping only the entries that match none of this task's answers on
	 * question, survey and competition ids. For example, "4:12:3:a:100|5:7:1:b:200" with q4 of
	 * survey 12, competition 3 submitted becomes "5:7:1:b:200".
	 */
	private boolean removeAnsweredFromQueue(Activity LActivity,
			String oldQueue) {
		boolean returnValue = false;

		String newPreferencesString = "";
		for (String key : surveyAnswers.getAnswers().keySet()) {

			AnswerRecord currentAnswerToSubmit = surveyAnswers.getAnswers().get(
					key);
		}
		String[] oldQueueArray = DeviceUtils.split(oldQueue, "|");
		if (oldQueueArray.length > 0) {

			int questionFoundInQueue = 0;
			String[] oldQuestionArray = null;
			for (int i = 0; i < oldQueueArray.length; i++) {
				oldQuestionArray = DeviceUtils.split(
						oldQueueArray[i], ":");
				// Entries with three or fewer fields never reach the keep step, so they are
				// dropped from the rewritten queue.
				if (oldQuestionArray.length > 3) {
					for (String key : surveyAnswers.getAnswers().keySet()) {

						AnswerRecord currentAnswerToSubmit = surveyAnswers
								.getAnswers().get(key);

						if (oldQuestionArray[0]
								.equalsIgnoreCase(currentAnswerToSubmit.getQuestionId())
								&& oldQuestionArray[1]
										.equalsIgnoreCase(surveyAnswers
												.getSurveyId())
								&& oldQuestionArray[2]
										.equalsIgnoreCase(surveyAnswers
												.getCompId())) {

							questionFoundInQueue = 1;
							break;
						} else {
							questionFoundInQueue = 0;

						}
					}

					if (questionFoundInQueue == 0) {
						if (newPreferencesString.trim().equalsIgnoreCase("")) {
							newPreferencesString = oldQueueArray[i];
						} else {
							newPreferencesString = newPreferencesString
									+ "|" + oldQueueArray[i];
						}
					}
				}
			}
			// May store an empty string when every entry was removed. onPostExecute treats that as
			// an empty queue.
			DeviceUtils.putPref(LActivity, "QUEUE", newPreferencesString);
		}
		// The result is true whether or not anything was removed.
		returnValue = true;

		return returnValue;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return submitAnswers();
	}

	/**
	 * Runs on the UI thread after the request. An empty or missing queue means nothing is pending,
	 * so the controller is asked to continue, but only if it is ready and not already busy.
	 */
	@Override
	protected final void onPostExecute(Object result) {
		String oldQueue = null;
		oldQueue = DeviceUtils.getPref(activity, "QUEUE");
		String messageToDisplay = "Queue on onPostExecute : " + oldQueue;

		// Queue is empty: start the next survey if the controller is idle
		if (oldQueue == null || oldQueue.trim().equalsIgnoreCase("")) {

			if (PollfishController.isReady()) {
				// The busy check and setBusy(true) happen together under busyLock, so two
				// finishing tasks cannot both start DeviceUtils.submitAnswers.
				synchronized (PollfishController.busyLock) {
					if (!PollfishController.isBusy()) {
						PollfishController.setBusy(true);
						DeviceUtils.submitAnswers(activity, controller, LDebug);
					}
				}
			}
		}
	}
}

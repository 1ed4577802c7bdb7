/*
 * Sends one answer to the save-answers endpoint and keeps a retry queue in the "QUEUE" preference.
 * The queue is a string of entries questionId:surveyId:compId:answerIds:time joined by "|", and
 * this class reads and rewrites it only while holding the controller class's queueLock. A 200 or
 * 304 removes the question from the queue and reports true; 400, 403 and 404 report false and
 * leave the queue alone; any other status or an I/O failure adds the answer to the queue unless
 * debug is set. onPostExecute does not use the boolean result.
 */
package com.pollfish.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.pollfish.overlay.DeviceUtils;
import com.pollfish.ui.PollfishController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class SaveAnswerTask extends AsyncTask {
  String                apiKey;
  String                deviceId;
  int                   compId;
  int                   questionId;
  int                   surveyId;
  String                answerIds;
  long                  time;
  PollfishController    controller;
  boolean               debug;
  Activity              activity;

  public SaveAnswerTask(Activity activity, String apiKey, String deviceId, int compId, int surveyId,
      int questionId, String answerIds, boolean debug) {
    // controller stays null and time stays 0, so the request is stamped with the current time when
    // it is sent.
    controller = null;

    this.debug = false;
    this.apiKey = apiKey;
    this.deviceId = deviceId;
    this.compId = compId;
    this.questionId = questionId;
    this.surveyId = surveyId;
    this.answerIds = answerIds;
    time = 0;
    this.activity = activity;
    controller = null;
    this.debug = debug;

  }

  /**
   * Copies the fields into locals and returns null only if submitAnswer throws an exception other
   * than IOException.
   */
  private Boolean save() {
    Boolean response = null;

    try {
      Activity activity = this.activity;
      String apiKey = this.apiKey;
      String deviceId = this.deviceId;
      int compId = this.compId;
      int surveyId = this.surveyId;
      int questionId = this.questionId;
      String answerIds = this.answerIds;
      long time = this.time;
      PollfishController controller = this.controller;
      boolean debug = this.debug;
      response = submitAnswer(activity, apiKey, deviceId, compId, surveyId, questionId, answerIds,
          time, debug);

    } catch (Exception e) {

      e.printStackTrace();
    }

    return response;

  }

  private Boolean submitAnswer(Activity activity, String apiKey, String deviceId, int compId,
      int surveyId, int questionId, String answerIds, long time, boolean debug) {

    boolean saved = false;
    HttpClient client = new DefaultHttpClient();
    String postURL = ServiceAddress.base() + "/v1/device/save/answers";
    HttpPost post = new HttpPost(postURL);
    try {
      List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
      // trim requires apiKey and deviceId to be non-null; a null throws before any request is
      // made, and save then returns null.
      params.add(new BasicNameValuePair("api_key", apiKey.trim()));
      params.add(new BasicNameValuePair("device_id", deviceId.trim()));
      params.add(new BasicNameValuePair("comp_id", String.valueOf(compId).trim()));
      params.add(new BasicNameValuePair("s_id", String.valueOf(surveyId).trim()));
      params.add(new BasicNameValuePair("q_id", String.valueOf(questionId).trim()));
      params.add(new BasicNameValuePair("answer_ids", answerIds));
      params.add(new BasicNameValuePair("debug", String.valueOf(debug)));
      // A zero time means none was set, so the send time in milliseconds is used and is also
      // stored with any queued entry.
      if (time == 0) {
        time = System.currentTimeMillis();
      }
      try {
        params.add(new BasicNameValuePair("time", String.valueOf(time)));
      } catch (Exception e) {

      }
      post.setEntity(new UrlEncodedFormEntity(params));

      HttpResponse response = client.execute(post);

      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        String preferencesString = "";
        // Holding queueLock keeps the read of QUEUE and its rewrite together, so concurrent save
        // tasks do not overwrite each other's changes.
        synchronized (PollfishController.queueLock) {
          preferencesString = DeviceUtils.getPref(activity, "QUEUE");

          // A null or blank queue has nothing to remove.
          if ((preferencesString == null) || preferencesString.trim().equalsIgnoreCase("")) {
            // Queue is empty
          } else {
            removeQuestionFromQueue(activity, preferencesString, String.valueOf(questionId).trim());
          }
        }

        saved = true;
      } else {
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
          saved = false;
        } else {
          if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
            saved = false;
          } else {
            // 304 is handled like 200: the answer counts as saved and any queued copy is removed.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
              synchronized (PollfishController.queueLock) {
                String preferencesString = DeviceUtils.getPref(activity, "QUEUE");
                if ((preferencesString == null) || preferencesString.trim().equalsIgnoreCase("")) {
                } else {
                  removeQuestionFromQueue(activity, preferencesString, String.valueOf(questionId).trim());
                }
              }
              saved = true;
            } else {
              if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                saved = false;
              } else {

                // Remaining statuses, such as 500, queue the answer for a later retry; in debug
                // mode nothing is stored.
                synchronized (PollfishController.queueLock) {
                  if (!debug) {
                    String queueString = buildQueueEntry(questionId, surveyId, compId, answerIds,
                        time);
                    DeviceUtils.putPref(activity, "QUEUE", queueString);
                  }
                }
                saved = false;
              }
            }
          }
        }
      }

      // Answers that were neither saved, already known nor refused (400, 403, 404) stay queued for
      // a later retry
      if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
          && response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_MODIFIED
          && response.getStatusLine().getStatusCode() != HttpStatus.SC_BAD_REQUEST
          && response.getStatusLine().getStatusCode() != HttpStatus.SC_FORBIDDEN
          && response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
        // Runs after the branch above for the same statuses; buildQueueEntry appends only when the
        // question id is absent from the queue it reads.
        synchronized (PollfishController.queueLock) {
          if (!debug) {
            String queueString = buildQueueEntry(questionId, surveyId, compId, answerIds, time);
            DeviceUtils.putPref(activity, "QUEUE", queueString);
          }
        }
      }
    } catch (IOException e) {
      // A network failure queues the answer unless debug is set, and the answer counts as not
      // saved.
      if (!debug) {
        synchronized (PollfishController.queueLock) {
          String queueString = buildQueueEntry(questionId, surveyId, compId, answerIds, time);
          DeviceUtils.putPref(activity, "QUEUE", queueString);
        }
      }
      e.printStackTrace();
    } finally {
      client.getConnectionManager().shutdown();
    }

    return saved;
  }

  /**
   * Returns the whole new queue string rather than one entry. A null or blank queue becomes a
   * single entry; otherwise the entry is appended after "|" only if the question is not yet
   * queued, and if it is queued the stored string comes back unchanged. Example: queue
   * "7:2:1:a:100" plus question 9 gives "7:2:1:a:100|9:2:1:b:200". Callers hold queueLock.
   */
  private String buildQueueEntry(int questionId, int surveyId, int compId, String answerIds,
      long time) {
    String preferencesString = DeviceUtils.getPref(activity, "QUEUE");

    if (preferencesString != null) {
      if (preferencesString.trim().compareToIgnoreCase("") == 0) {
        preferencesString = questionId + ":" + surveyId + ":" + compId + ":" + answerIds + ":"
            + time;
      } else {
        if (isQuestionNotQueued(preferencesString, String.valueOf(questionId)) == true) {
          preferencesString += "|" + questionId + ":" + surveyId + ":" + compId + ":" + answerIds
              + ":" + time;
        }
      }
    } else {
      // insert in first place
      preferencesString = questionId + ":" + surveyId + ":" + compId + ":" + answerIds + ":" + time;

    }

    return preferencesString;
  }

  /**
   * Rebuilds the queue without any entry whose first field matches questionId, ignoring case, and
   * writes it back only if something was removed. Entries with three or fewer fields are dropped
   * from the rebuilt string. Example: removing "7" from "7:2:1:a:100|9:2:1:b:200" stores
   * "9:2:1:b:200".
   */
  private static boolean removeQuestionFromQueue(Activity context, String preferencesString,
      String questionId) {
    String newPreferencesString = "";
    String[] parts = DeviceUtils.split(preferencesString, "|");
    boolean canCommit = false;
    if (parts.length > 0) {
      for (int i = 0; i < parts.length; i++) {
        String[] answers = DeviceUtils.split(parts[i], ":");
        if (answers.length > 3) {
          if (answers[0].equalsIgnoreCase(questionId)) {
            canCommit = true;
            // removed
          } else {
            // The first kept entry starts the string; later ones are joined with "|".
            if (!newPreferencesString.trim().equalsIgnoreCase("")) {
              newPreferencesString += "|" + parts[i];
            } else {
              newPreferencesString = parts[i];
            }
          }
        }
      }
    }
    if (canCommit) {
      DeviceUtils.putPref(context, "QUEUE", newPreferencesString);
    }

    return canCommit;
  }

  /**
   * Returns false as soon as any entry's first field equals the given id ignoring case, and true
   * otherwise.
   */
  private static boolean isQuestionNotQueued(String preferencesString, String string) {
    String[] parts = DeviceUtils.split(preferencesString, "|");
    if (parts.length > 0) {
      for (int i = 0; i < parts.length; i++) {
        String[] answers = DeviceUtils.split(parts[i], ":");
        if (answers.length > 0) {
          if (answers[0].equalsIgnoreCase(string)) {
            // question ALREADY EXISTS in queue
            return false;
          }
        }
      }
    }
    return true;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    return save();

  }

  @Override
  protected final void onPostExecute(Object result) {

  }
}

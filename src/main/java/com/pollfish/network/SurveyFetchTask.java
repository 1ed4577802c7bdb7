/*
 * Posts the API key, device id, debug flag and current time to the survey endpoint on a background
 * thread. Only a 200 response is read, unzipped when marked gzip, and given to SurveyParser with
 * the controller's activity, the position captured at construction, and this task; every other
 * status ends the task. deliverResult turns a non-null Survey into a SurveyDeliveryRunnable that
 * is posted to the controller while it is enabled.
 */
package com.pollfish.network;

import android.os.AsyncTask;

import com.pollfish.award.Survey;
import com.pollfish.constants.Position;
import com.pollfish.parser.SurveyParser;
import com.pollfish.ui.PollfishController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class SurveyFetchTask extends AsyncTask {
  PollfishController controller;
  boolean            debug;
  String             apiKey;
  String             deviceId;
  Position           position;

  public SurveyFetchTask(PollfishController controller, String apiKey, String deviceId, boolean debug) {
    this.apiKey = apiKey;
    this.deviceId = deviceId;
    this.controller = controller;
    this.debug = debug;
    // Position is captured once, when the task is built, not when the request runs.
    position = controller.getPosition();
  }

  /**
   * Always returns null; the survey is handed on through the parser call, not as the AsyncTask
   * result.
   */
  private Void getSurvey() {

    InputStream instream = null;
    try {
      String apiKey = this.apiKey;
      String deviceId = this.deviceId;
      Position position = this.position;
      boolean debug = this.debug;

      String result = "";
      StringBuilder builder = new StringBuilder();
      HttpClient client = new DefaultHttpClient();
      String getURL = ServiceAddress.base() + "/v1/device/get/survey";
      HttpPost post = new HttpPost(getURL);
      List<BasicNameValuePair> params;

      try {
        params = new ArrayList<BasicNameValuePair>(2);
        params.add(new BasicNameValuePair("api_key", apiKey));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("debug", String.valueOf(debug)));
        long time = System.currentTimeMillis();
        try {
          params.add(new BasicNameValuePair("time", String.valueOf(time)));
        } catch (Exception e) {

        }

        post.setEntity(new UrlEncodedFormEntity(params));
        HttpResponse response = client.execute(post);

        if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            || (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT)
            || (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN)) {

        } else {
          if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {

          }
        }
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          HttpEntity entity = response.getEntity();
          instream = entity.getContent();

          BufferedReader reader = null;

          String gzip = null;
          try {
            // A missing Content-Encoding header makes getContentEncoding return null, so getValue
            // throws and the body is read as plain text.
            gzip = response.getEntity().getContentEncoding().getValue();
            if ((gzip != null) && gzip.equals("gzip")) {
              instream = new GZIPInputStream(instream);
            }
          } catch (Exception e) {
            // no content encoding
          }

          reader = new BufferedReader(new InputStreamReader(instream));
          String line = null;
          // Lines are concatenated without their terminators.
          while ((line = reader.readLine()) != null) {
            builder.append(line);
          }
          reader.close();
          result = builder.toString();

          (new SurveyParser(result, controller.getActivity(), position)).parse(this);
          // Returning here still runs the finally block, so the connection manager is shut down
          // after parsing too.
          return null;
        }
      } catch (ClientProtocolException e) {

        e.printStackTrace();
      } catch (IOException e) {

        e.printStackTrace();
      } finally {
        // Runs for success, protocol failures and I/O failures alike, releasing the client's
        // connections.
        client.getConnectionManager().shutdown();
      }

    } catch (Exception e) {
      // Catches failures outside the inner handlers, such as runtime exceptions from parsing, so
      // they are only printed.
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Expects a Survey, and any other non-null type throws ClassCastException. A null result or a
   * disabled controller drops the survey.
   */
  public final void deliverResult(Object result) {
    if (result != null) {
      Survey survey = (Survey) result;
      if (controller.isEnabled()) {
        controller.post(new SurveyDeliveryRunnable(this, survey));
      }
    }

  }

  @Override
  protected final Object doInBackground(Object[] params) {

    return getSurvey();
  }

  @Override
  protected final void onPostExecute(Object result) {

  }
}

/*
 * Posts the device id, debug flag, API key and current time to the awards endpoint on a background
 * thread, then acts on the status. A 200 body is read, unzipped when marked gzip, and given to
 * AwardsParser together with this task. A 204 starts a SurveyFetchTask instead. deliverResult
 * decides what a parsed AwardInfo leads to: won awards are posted to the controller through
 * AwardsDeliveryRunnable, otherwise a survey is fetched, and both happen only while the controller
 * is enabled.
 */
package com.pollfish.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.pollfish.award.AwardInfo;
import com.pollfish.constants.Position;
import com.pollfish.parser.AwardsParser;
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

public final class AwardsFetchTask extends AsyncTask {
  String                deviceId;
  String                apiKey;
  PollfishController    controller;
  boolean               debug;
  Activity              activity;
  Position              position;

  public AwardsFetchTask(PollfishController controller, String deviceId, String apiKey,
      Activity activity, boolean debug) {
    this.deviceId = deviceId;
    this.apiKey = apiKey;
    this.controller = controller;
    this.activity = activity;
    this.debug = debug;
    // Position is read from the controller once here, on the constructing thread, and reused when
    // the parser runs later.
    position = controller.getPosition();
  }

  /**
   * Always returns null; results leave through the parser call and the follow-up tasks, not as the
   * AsyncTask result.
   */
  private Void getAwards() {

    InputStream instream = null;
    try {
      String deviceId = this.deviceId;
      String apiKey = this.apiKey;
      boolean debug = this.debug;

      String result = "";
      StringBuilder builder = new StringBuilder();
      HttpClient client = new DefaultHttpClient();
      String getURL = ServiceAddress.base() + "/v1/device/get/awards";
      HttpPost post = new HttpPost(getURL);
      List<BasicNameValuePair> params;

      try {
        params = new ArrayList<BasicNameValuePair>(2);
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("debug", String.valueOf(debug)));
        params.add(new BasicNameValuePair("api_key", apiKey));
        // Time is milliseconds since the epoch, taken when the request is built.
        long time = System.currentTimeMillis();
        try {
          params.add(new BasicNameValuePair("time", String.valueOf(time)));
        } catch (Exception e) {

        }
        post.setEntity(new UrlEncodedFormEntity(params));

        HttpResponse response = client.execute(post);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
          HttpEntity entity = response.getEntity();
          instream = entity.getContent();
          BufferedReader reader = null;
          String gzip;

          try {
            // getContentEncoding returns null when the header is absent, so getValue throws and
            // the catch below leaves the stream unwrapped.
            gzip = response.getEntity().getContentEncoding().getValue();
            if ((gzip != null) && gzip.equals("gzip")) {
              instream = new GZIPInputStream(instream);
            }
          } catch (Exception e) {

            // no content encoding
          }

          reader = new BufferedReader(new InputStreamReader(instream));
          String line = null;
          // readLine strips line terminators, so the body reaches the parser joined into one line.
          while ((line = reader.readLine()) != null) {
            builder.append(line);
          }
          reader.close();
          result = builder.toString();

          (new AwardsParser(result, activity, position)).parse(this);
        }

        // On 204 the task skips parsing and moves straight on to fetching a survey; any status
        // other than 200 or 204 ends the task with nothing started.
        if (statusCode == HttpStatus.SC_NO_CONTENT) {

          (new SurveyFetchTask(controller, apiKey, deviceId, debug)).execute();
        }
      } catch (ClientProtocolException e) {

        e.printStackTrace();
      } catch (IOException e) {

        e.printStackTrace();
      } finally {
        // Shut down in finally so the connection manager is released on success and on each caught
        // failure.
        client.getConnectionManager().shutdown();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * A null or non-AwardInfo result is ignored, and nothing is started or posted while the
   * controller is disabled.
   */
  public final void deliverResult(Object result) {
    if (result != null) {
      if (result instanceof AwardInfo) {
        AwardInfo awards = (AwardInfo) result;
        if (awards.isWon()) {
          if (controller.isEnabled()) {
            controller.post(new AwardsDeliveryRunnable(this, awards));
          }
        } else {
          if (controller.isEnabled()) {
            new SurveyFetchTask(controller, apiKey, deviceId, debug).execute();
          }
        }
      }
    }

  }

  @Override
  protected final Object doInBackground(Object[] params) {
    return getAwards();
  }

  @Override
  protected final void onPostExecute(Object result) {

  }
}

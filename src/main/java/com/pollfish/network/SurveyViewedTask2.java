/*
 * Reports to the service, on an AsyncTask background thread, that a survey was viewed on this
 * device. The form body carries the device id, the survey id as s_id, the debug flag, the API key
 * and the current time in milliseconds. doInBackground calls sendRequest, which calls postViewed.
 * postViewed returns true only for HTTP 200 and false for other statuses or protocol and I/O
 * errors. Any other exception that escapes it becomes null. The result is thrown away in
 * onPostExecute.
 */
package com.pollfish.network;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class SurveyViewedTask2
  extends AsyncTask
{
  boolean debug;
  String deviceId;
  int surveyId;
  String apiKey;

  public SurveyViewedTask2(String deviceId, int surveyId, boolean debug, String apiKey)
  {
    this.deviceId = deviceId;
    this.surveyId = surveyId;
    this.apiKey = apiKey;
    this.debug = debug;
  }

  private Boolean sendRequest()
  {
    try
    {
      Boolean result = SurveyViewedTask2.postViewed(this.deviceId, this.surveyId, this.debug, apiKey);
      return result;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Reached only when postViewed threw, so null marks an unexpected error and not a refused
    // request.
    return null;
  }

  private static Boolean postViewed(String deviceId, int surveyId, boolean debug, String apiKey)
  {
    boolean result = false;
    DefaultHttpClient httpclient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(ServiceAddress.base() + "/v1/device/set/survey/viewed");
    try
    {
      // The capacity of 2 is only a starting size, and the list grows to hold the five pairs.
      ArrayList pairs = new ArrayList(2);
      pairs.add(new BasicNameValuePair("device_id", deviceId));
      pairs.add(new BasicNameValuePair("s_id", String.valueOf(surveyId)));
      pairs.add(new BasicNameValuePair("debug", String.valueOf(debug)));
      pairs.add(new BasicNameValuePair("api_key", apiKey));
      long timestamp = System.currentTimeMillis();
      try
      {
        pairs.add(new BasicNameValuePair("time", String.valueOf(timestamp)));
      }
      catch (Exception e)
      {
      }
      httpPost.setEntity(new UrlEncodedFormEntity(pairs));
      HttpResponse response = httpclient.execute(httpPost);
      // A 404 and every other status besides 200 leave result false; the branch below only reads
      // the code again.
      if (response.getStatusLine().getStatusCode() == 200)
      {
        result = true;
      }
      else if (response.getStatusLine().getStatusCode() != 404)
      {
        response.getStatusLine().getStatusCode();
      }
    }
    catch (ClientProtocolException e)
    {
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // The client is made for this one call, so it is shut down in every outcome, including a
      // thrown exception.
      httpclient.getConnectionManager().shutdown();
    }
    return result;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return sendRequest();
  }

  @Override
  protected final void onPostExecute(Object result)
  {
  }
}

/*
 * Posts an email update to the service on an AsyncTask background thread. The form carries the
 * email, device id, comp id, debug flag, API key and current time. doInBackground calls
 * sendRequest, which wraps postEmailUpdate and turns any exception that escapes it into null.
 * postEmailUpdate builds a new client for each call and returns true only for HTTP 200.
 * onPostExecute ignores the result, so the caller gets no feedback.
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

public final class EmailUpdateTask
  extends AsyncTask
{
  String deviceId;
  String apiKey;
  int compId;
  String email;
  boolean debug;

  public EmailUpdateTask(String deviceId,int compId,String email, boolean debug, String apiKey)
  {
    this.email = email;
    this.deviceId = deviceId;
    this.compId = compId;
    this.apiKey = apiKey;
    this.debug = debug;
  }

  private Boolean sendRequest()
  {
    try
    {
      return postEmailUpdate(this.deviceId,this.compId, this.email,this.debug,apiKey);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Null is not the same as false: null means an exception escaped postEmailUpdate, while false
    // means the request failed or was refused inside it.
    return null;
  }

  private static Boolean postEmailUpdate(String deviceId,int compId,String email, boolean debug,String apiKey)
  {
    boolean result = false;
    DefaultHttpClient httpclient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(ServiceAddress.base() + "/v1/device/update/email");
    try
    {
      // The capacity of 2 is only a starting size, and the list grows to hold all six pairs.
      ArrayList pairs = new ArrayList(2);
      pairs.add(new BasicNameValuePair("email", email));
      pairs.add(new BasicNameValuePair("device_id", deviceId));
      pairs.add(new BasicNameValuePair("comp_id", String.valueOf(compId)));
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
      // Only 200 sets true. A 400, 403, 404 or any other status leaves result false, because the
      // nested checks below only read the code again.
      if (response.getStatusLine().getStatusCode() == 200)
      {
        result = true;
      }
      else if (response.getStatusLine().getStatusCode() != 400)
      {
        if (response.getStatusLine().getStatusCode() != 404)
        {
          if (response.getStatusLine().getStatusCode() != 400)
          {
            if (response.getStatusLine().getStatusCode() != 403) {
              response.getStatusLine().getStatusCode();
            }
          }
        }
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
      // This runs in every outcome, including a thrown exception, so the client made for this call
      // never keeps its connections.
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

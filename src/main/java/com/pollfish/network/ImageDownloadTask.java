/*
 * Downloads one bitmap on a background thread from the URL given at construction and sets it on
 * the ImageView passed to execute.
 */
package com.pollfish.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class ImageDownloadTask extends AsyncTask {
  ImageView      imageView    = null;
  String         url          = "";

  public ImageDownloadTask(String url) {
    this.url = url;
  }

  private static Bitmap downloadBitmap(String url) {

    Bitmap bMap = null;
    try {
      URL u = new URL(url);
      URLConnection ucon;
      ucon = u.openConnection();
      // Connect and read each time out after 28 seconds.
      ucon.setConnectTimeout(28000);
      ucon.setReadTimeout(28000);
      ucon.connect();
      InputStream is;
      is = ucon.getInputStream();
      BufferedInputStream bis = new BufferedInputStream(is, 8192);
      // decodeStream returns null when the data cannot be decoded; exceptions are also swallowed
      // below, so any failure yields a null bitmap.
      bMap = BitmapFactory.decodeStream(bis);
      bis.close();
      is.close();
    } catch (IOException e) {

    } catch (Exception e) {

    }
    return bMap;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    // execute must be called with the target ImageView as its first argument; it is kept for
    // onPostExecute.
    imageView = (ImageView) params[0];
    Bitmap bm = downloadBitmap(url);
    return bm;
  }

  @Override
  protected final void onPostExecute(Object result) {
    Bitmap bm = (Bitmap) result;
    imageView.setImageBitmap(bm);
  }
}

/*
 * Wraps an android.widget.PopupWindow built from the download_window layout, with a title and one
 * line of text. Its size comes from TempSettings resolution values 0 and 1. prepareDialog must run
 * before any setter or show call, because it creates the popup and finds both views. The set
 * methods change the text directly and so belong on the UI thread. The update methods post the
 * change through a Handler, so other threads can call them.
 */
package soccer.champseuroinfinit;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DownloadWindow extends View {
	
	private LayoutInflater inflater;
	private View layout;
	private android.widget.PopupWindow pw;
	private TextView title;
	private TextView text;
	
	private Runnable runnable = null;
	private Handler startHandler = null;

	private Handler mHandler = new Handler();
	
	public DownloadWindow(Context context) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void prepareDialog() {
		layout = inflater.inflate(R.layout.download_window, (ViewGroup)findViewById(R.id.download));
		// The final true makes the popup focusable.
		pw = new android.widget.PopupWindow(layout, TempSettings.getInstance().getResolution(0), TempSettings.getInstance().getResolution(1), true);
		title = (TextView) layout.findViewById(R.id.download_title);
		text = (TextView) layout.findViewById(R.id.download_text);
	}
	
	public void setTitle(int t) { title.setText(t); }
	public void setTitle(String t) { title.setText(t); }
	
	public void updateTitle(final int txt) {
		mHandler.post(new Runnable() {
			public void run() {
				title.setText(txt);
			}
		});
	}
	
	public void updateTitle(final String txt) {
		mHandler.post(new Runnable() {
			public void run() {
				title.setText(txt);
			}
		});
	}
	
	public void setText(int t) { text.setText(t); }
	public void setText(String t) { text.setText(t); }
	
	public void updateText(final int txt) {
		mHandler.post(new Runnable() {
			public void run() {
				text.setText(txt);
			}
		});
	}
	
	public void updateText(final String txt) {
		mHandler.post(new Runnable() {
			public void run() {
				text.setText(txt);
			}
		});
	}
		
	public void showPopup() {
		pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}
	
	public void showPopupDelayed(int delay) {
		// Keeps the runnable and its Handler so that closePopup can cancel a show that has not
		// happened yet.
		runnable = new Runnable() {
			public void run() {
				pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
			}
		};
		startHandler = new Handler();
    	startHandler.postDelayed(runnable, delay);
	}
	
	public void closePopup() {
		// Removing the pending show first stops a late showAtLocation from reopening a popup that
		// was closed before the delay ended.
		if (startHandler != null)
			startHandler.removeCallbacks(runnable);
		pw.dismiss();
	}
	
}

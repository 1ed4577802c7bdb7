/*
 * Builds a screen-sized popup with one text view and one button from a given layout, shows it
 * after a delay and closes it through closePopup. prepareDialog must run before setText,
 * setButton1 or any show call, because those use the views and window it creates.
 */
package soccer.champseuroinfinit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class InfoWindow extends View {
	private android.widget.PopupWindow popupWindow;
	private View layout;
	private TextView text;
	private Button button1;
	private Runnable runnable = null;
	private Handler startHandler = null;
	private LayoutInflater inflater;

	public InfoWindow(Context context) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void prepareDialog(int layoutId) {

		layout = inflater.inflate(layoutId, (ViewGroup) findViewById(R.id.info));
		// Focusable and sized to the stored screen resolution. The background drawable is what
		// lets an Android PopupWindow respond to outside touches and the Back key.
		popupWindow = new android.widget.PopupWindow(layout, TempSettings.getInstance().getResolution(0),
				TempSettings.getInstance().getResolution(1), true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		text = (TextView) layout.findViewById(R.id.info_text);
		button1 = (Button) layout.findViewById(R.id.info_button1);
	}

	public void setText(int txt) {
		text.setText(txt);
	}

	public void setText(String txt) {
		text.setText(txt);
	}

	public Button getButton1() {
		return button1;
	}

	/**
	 * The button is made visible only once it gets a label.
	 */
	public void setButton1(int txt) {
		button1.setText(txt);
		button1.setVisibility(VISIBLE);

	}

	public void setButton1(String txt) {
		button1.setText(txt);
		button1.setVisibility(VISIBLE);
	}

	public void showPopup() {
		popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0); // Place the window

	}

	/**
	 * Showing is delayed through a handler; a close before the delay ends takes the show back.
	 */
	public void showPopupDelayed(int delay) {

		runnable = new Runnable() {
			public void run() {
				popupWindow.showAtLocation(layout, Gravity.CENTER,
						0, 0); // Place the window
			}
		};

		// show the window after the given delay
		startHandler = new Handler();
		startHandler.postDelayed(runnable, delay);
	}

	/**
	 * Before any delayed show, startHandler is null and only dismiss runs.
	 */
	public void closePopup() {
		if (startHandler != null)
			startHandler.removeCallbacks(runnable);
		popupWindow.dismiss();
	}
}

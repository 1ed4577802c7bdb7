package soccer.champseuroinfinit;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The pause dialog: a text and up to three buttons, each shown once its text is set.
 */
public class PauseWindow extends View {
	private android.widget.PopupWindow popupWindow;
	private View layout;
	private TextView text;
	private Button button1;
	private View buttonSpace;
	private Button button2;
	private View buttonSpace2;
	private Button button3;
	private Runnable runnable = null;
	private Handler startHandler = null;
	private LayoutInflater inflater;

	public PauseWindow(Context context) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Must be called before any setter or show method, because it creates the popup and looks up
	 * its views.
	 */
	public void prepareDialog() {

		layout = inflater.inflate(R.layout.pause_window, (ViewGroup) findViewById(R.id.pause));
		popupWindow = new android.widget.PopupWindow(layout, TempSettings.getInstance().getResolution(0),
				TempSettings.getInstance().getResolution(1), true);

		text = (TextView) layout.findViewById(R.id.pause_text);
		button1 = (Button) layout.findViewById(R.id.pause_button1);
		buttonSpace = (View) layout.findViewById(R.id.pause_button_space);
		button2 = (Button) layout.findViewById(R.id.pause_button2);
		buttonSpace2 = (View) layout.findViewById(R.id.pause_button_space2);
		button3 = (Button) layout.findViewById(R.id.pause_button3);
	}

	public void setText(int txt) {
		text.setText(txt);
	}

	public Button getButton1() {
		return button1;
	}

	public void setButton1(int txt) {
		button1.setText(txt);
		button1.setVisibility(VISIBLE);
	}

	public Button getButton2() {
		return button2;
	}

	public void setButton2(int txt) {
		button2.setText(txt);
		buttonSpace.setVisibility(VISIBLE);
		button2.setVisibility(VISIBLE);
	}

	public Button getButton3() {
		return button3;
	}

	public void setButton3(int txt) {
		button3.setText(txt);
		buttonSpace2.setVisibility(VISIBLE);
		button3.setVisibility(VISIBLE);
	}

	/**
	 * Showing is delayed through a handler, so a close before the delay ends can run before the
	 * window is shown.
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

	public void closePopup() {
		popupWindow.dismiss();
	}
}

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
 * The game's question dialog: a text and up to two buttons, each shown once its text is set.
 */
public class PopupWindow extends View {
	private android.widget.PopupWindow popupWindow;
	private View layout;
	private TextView text;
	private Button button1;
	private View buttonSpace;
	private Button button2;
	private Runnable runnable = null;
	private Handler startHandler = null;
	private LayoutInflater inflater;
	/** The layout, its root and the ids of its text, first button, space and second button. */
	private final int[] ids;

	public PopupWindow(Context context) {
		this(context, R.layout.popup_window, R.id.popup, R.id.popup_text, R.id.popup_button1,
				R.id.popup_button_space, R.id.popup_button2);
	}

	protected PopupWindow(Context context, int... ids) {
		super(context);
		// prepareDialog reads six ids in the documented order; fewer would throw there.
		this.ids = ids;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Must be called before any setter or show method, because it creates the popup and looks up
	 * its views.
	 */
	public void prepareDialog() {

		layout = inflater.inflate(ids[0], (ViewGroup) findViewById(ids[1]));
		// Width and height come from TempSettings resolution entries 0 and 1; focusable so the
		// popup takes key input.
		popupWindow = new android.widget.PopupWindow(layout, TempSettings.getInstance().getResolution(0),
				TempSettings.getInstance().getResolution(1), true);

		text = (TextView) layout.findViewById(ids[2]);
		button1 = (Button) layout.findViewById(ids[3]);
		buttonSpace = layout.findViewById(ids[4]);
		button2 = (Button) layout.findViewById(ids[5]);
	}

	protected View getLayout() {
		return layout;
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

	public void setButton1(int txt) {
		button1.setText(txt);
		button1.setVisibility(VISIBLE);
	}

	public Button getButton2() {
		return button2;
	}

	public void setButton2(int txt) {
		button2.setText(txt);
		// The spacer appears only with the second button, so a lone first button has no gap beside
		// it.
		buttonSpace.setVisibility(VISIBLE);
		button2.setVisibility(VISIBLE);
	}

	/**
	 * Showing is delayed through a handler; a close before the delay ends takes the show back.
	 */
	public void showPopupDelayed(int delay) {

		// A second call replaces both fields, so closePopup can take back only the latest pending
		// show.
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
		// A show still waiting for its delay is cancelled.
		if (startHandler != null)
			startHandler.removeCallbacks(runnable);
		popupWindow.dismiss();
	}
}

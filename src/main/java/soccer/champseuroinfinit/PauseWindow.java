package soccer.champseuroinfinit;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * The pause dialog: a text and up to three buttons, each shown once its text is set.
 */
public class PauseWindow extends PopupWindow {
	private View buttonSpace2;
	private Button button3;

	public PauseWindow(Context context) {
		// The ids follow the order PopupWindow expects: layout, root, text, button 1, space,
		// button 2.
		super(context, R.layout.pause_window, R.id.pause, R.id.pause_text, R.id.pause_button1,
				R.id.pause_button_space, R.id.pause_button2);
	}

	@Override
	public void prepareDialog() {
		// Runs first because it inflates the layout that getLayout returns here.
		super.prepareDialog();
		buttonSpace2 = getLayout().findViewById(R.id.pause_button_space2);
		button3 = (Button) getLayout().findViewById(R.id.pause_button3);
	}

	public Button getButton3() {
		return button3;
	}

	/**
	 * Also shows the second spacer that separates the third button.
	 */
	public void setButton3(int txt) {
		button3.setText(txt);
		buttonSpace2.setVisibility(VISIBLE);
		button3.setVisibility(VISIBLE);
	}
}

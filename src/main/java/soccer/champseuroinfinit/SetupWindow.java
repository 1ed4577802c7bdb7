/*
 * Builds a full-screen settings popup with sound, control-type, calibration and exit controls, and
 * keeps the sound and control-type choices in the "soccerPrefs" preferences. prepareDialog must
 * run after construction and before any other method, because it inflates the layout, creates the
 * PopupWindow and looks up every view; until then those fields are null. Callers fetch the buttons
 * through the getters, attach their own listeners and save choices through setPrefSound and
 * setPrefJoy. onExitPressed then sends the joystick setting to the database and applies the sound
 * value to the audio volumes.
 */
package soccer.champseuroinfinit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import soccer.champseuroinfinit.audio.AudioLoader;
import soccer.champseuroinfinit.component.DatabaseClient;

public class SetupWindow extends View{

	private View layout;
	private PopupWindow pw;
	private TextView text1;
	private Button mbutton1;

	private TextView atext3;
    Button abutton2;

    RelativeLayout mCalibrateWindow;
    Button mCalibrateButton;
    
    TextView jtext4;
    private Button jbutton3;

    private Button cbutton5;
    private Button ebutton4;

    private View buttonSpace;
    
    TextView mtext2;
    LinearLayout mControlType;
    LinearLayout mCredits;
    LinearLayout mSound;



    private Context context;
	private LayoutInflater inflater;


    private SharedPreferences soccerPrefs;
    private SharedPreferences.Editor prefsEditor;
    private final String CONTROL_TYPE = "control_type";
    private final String SOUND = "sound";
    
    /**
     * Sound setting as stored, where 0 means off; it is read in prepareDialog and applied in
     * onExitPressed.
     */
    private int v_sound = 1;
	
	public SetupWindow(Context context) {
		super(context);
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void prepareDialog(){
		layout = inflater.inflate(R.layout.setup_window, null);
		// The popup covers the stored resolution and is focusable, so it takes touches and key
		// events away from the screen behind it.
		pw = new PopupWindow(layout, TempSettings.getInstance().getResolution(0), TempSettings.getInstance().getResolution(1), true);

		text1 = (TextView) layout.findViewById(R.id.setup_text);
        mtext2 = (TextView) layout.findViewById(R.id.setup_mtext);
        mbutton1 = (Button) layout.findViewById(R.id.setup_mbutton1);
        buttonSpace = layout.findViewById(R.id.setup_button_space);

        atext3 = (TextView) layout.findViewById(R.id.setup_atext);
        abutton2 = (Button) layout.findViewById(R.id.setup_abutton2);
        buttonSpace = layout.findViewById(R.id.setup_button_space2);

        jtext4 = (TextView) layout.findViewById(R.id.setup_jtext);
        jbutton3 = (Button) layout.findViewById(R.id.setup_jbutton1);
        buttonSpace = layout.findViewById(R.id.setup_button_space4);

        cbutton5 = (Button) layout.findViewById(R.id.setup_cbutton);
        buttonSpace = layout.findViewById(R.id.setup_button_space3);

        ebutton4 = (Button) layout.findViewById(R.id.setup_ebutton);


        //Popup for Calibration
        mCalibrateWindow = (RelativeLayout) layout.findViewById(R.id.setup_calibrate_window2);
        mCalibrateButton = (Button) layout.findViewById(R.id.setup_buttonc2);


        soccerPrefs = context.getSharedPreferences("soccerPrefs", Context.MODE_PRIVATE);
        prefsEditor = soccerPrefs.edit();

        // A missing control type counts as "accel", so the joystick button shows off unless "joy"
        // was saved.
        if (soccerPrefs.getString(CONTROL_TYPE, "accel").equals("joy")) {
            jbutton3.setText(R.string.on);
        } else {
            jbutton3.setText(R.string.off);
        }
        // Sound defaults to 1, so only an explicitly saved 0 shows the button as off.
        v_sound = soccerPrefs.getInt(SOUND,1);
        if(soccerPrefs.getInt(SOUND,1)==0){
            mbutton1.setText(R.string.off);
        }else{
            mbutton1.setText(R.string.on);
        }

	}
    public void onExitPressed() {
        // The player ID defaults to 0 when none is stored.
        int playerID = soccerPrefs.getInt("playerID", 0);

        boolean joystickUsed = true;
        // Joystick use is read back from the button's current text rather than from preferences.
        if (jbutton3.getText().equals("ON")) {
            joystickUsed = true;
        } else { joystickUsed = false; }

        DatabaseClient.updatePlayerJoystickSetting(playerID,joystickUsed);
        // The same sound value drives both the music and the effects master volumes.
        AudioLoader.getInstance().setMusicMasterVolume(v_sound,false);
        AudioLoader.getInstance().setSoundMasterVolume(v_sound);


    }
    public void setPrefSound(int sound){
        v_sound = sound;
        // commit writes synchronously, so the value is stored by the time this returns.
        prefsEditor.putInt(SOUND,v_sound);
        prefsEditor.commit();
    }
    public void setPrefJoy(String joy){
        prefsEditor.putString(CONTROL_TYPE,joy);
        prefsEditor.commit();
    }

	public void setText1(String txt) {
		text1.setText(txt);
	}
    public void updateText1(final int txt) {
        // Posts to mHandler so the change runs on the thread that created this view; txt is a
        // string resource id.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                text1.setText(txt);
            }
        });
    }

    public void setmText2(String txt){
        mtext2.setText(txt);
    }
    public void updatemText2(final String txt){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mtext2.setText(txt);
            }
        });
    }
	public Button getMbutton1() {
		return mbutton1;
	}
    public void setTxtMbutton1(String txt){
        mbutton1.setText(txt);
    }
	public void setMbutton1(Button mbutton1) {
		this.mbutton1 = mbutton1;
	}
    public Button getAbutton2() {
        return abutton2;
    }
    public void setTxtAbutton2(String txt){
        abutton2.setText(txt);
    }
    public void setAbutton2(Button abutton2) {
        this.abutton2 = abutton2;
    }
    public Button getJbutton3() {
        return jbutton3;
    }
    public Button getEbutton(){
        return ebutton4;
    }
    public Button getCbutton5(){
        return cbutton5;
    }
    public RelativeLayout getmCalibrateWindow(){return mCalibrateWindow;}
    public Button getmCalibrateButton(){return mCalibrateButton;}

	public void showPopup(){
		pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}
    private Runnable runnable = null;
    private Handler startHandler = null;
    /**
     * Shows the popup after time milliseconds; each call replaces the stored runnable and handler.
     */
    public void showPopupDelayed(int time){

        runnable = new Runnable()
        {

            public void run()
            {
                pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
            }
        };
        startHandler = new Handler();
        startHandler.postDelayed(runnable, time);

    }
	public void closePopup(){
        // Cancels only the most recently scheduled delayed show, if one exists, before dismissing.
        if (startHandler != null)
            startHandler.removeCallbacks(runnable);
        pw.dismiss();
	}
    /**
     * Created during construction, so it is bound to the looper of the constructing thread.
     */
    private Handler mHandler = new Handler();
}

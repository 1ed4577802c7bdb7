/*
 * Lets the player calibrate the accelerometer by showing a ball that moves with tilt relative to
 * the stored calibration point. Calibration is loaded from the "soccerPrefs" preferences in
 * onCreate, and the sensor feeds onAccelerationChanged between onResume and onStop. Each reading
 * is smoothed, offset by the calibration and turned into a ball translation. Pressing the button
 * clamps the latest raw reading into range, saves it as the new rest position and leaves the
 * screen.
 */
package soccer.champseuroinfinit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

public class SetupActivity extends TrackedActivity implements AccelerometerListener{

    Button mCalibrateButton;
    RelativeLayout mCalibrateWindow;
    private ImageView ball;
    /**
     * Pixel offset of the ball from its rest position, recomputed on every sensor reading.
     */
    private float[] mov = new float[2];
    private int ballDefX;
    private int ballDefY;
    private float calibrationX = 0;
    private float calibrationY = -6;
    /**
     * Static, so the last raw and smoothed readings carry over into the next launch of this
     * screen.
     */
    private static float[] accelValues = new float[2];
    private static float[] smoothAccelValues = new float[2];
    /**
     * Pixels of ball movement per unit of smoothed tilt beyond the calibration point.
     */
    private int accel_sensitivity = 50;

    private SharedPreferences soccerPrefs;
    private SharedPreferences.Editor prefsEditor;
    private final String CALIBRATION_X = "calibration_x";
    private float v_calibration_x = 0;
    private final String CALIBRATION_Y = "calibration_y";
    private float v_calibration_y = -6;

    Context context;
    private Matrix matrix = new Matrix();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);
        context = this;
        mCalibrateWindow = (RelativeLayout) findViewById(R.id.setup_calibrate_window);
        mCalibrateButton = (Button) findViewById(R.id.setup_button);
        ball = (ImageView) findViewById(R.id.setup_ball);
        soccerPrefs = getSharedPreferences("soccerPrefs", Context.MODE_PRIVATE);
        prefsEditor = soccerPrefs.edit();
        // The ball's rest position is the centre of the stored resolution shifted back by 64; with
        // a width of 800 this gives 336.
        ballDefX = (TempSettings.getInstance().getResolution(0)/2)-64;
        ballDefY = (TempSettings.getInstance().getResolution(1)/2)-64;

        calibrationX=soccerPrefs.getFloat(CALIBRATION_X, 0);
        calibrationY=soccerPrefs.getFloat(CALIBRATION_Y, -6);

        mCalibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calibrates from the latest raw reading, not the smoothed one.
                setCalibration(accelValues[0],accelValues[1]);
                v_calibration_x = calibrationX;
                v_calibration_y = calibrationY;
                prefsEditor.putFloat(CALIBRATION_X, v_calibration_x);
                prefsEditor.putFloat(CALIBRATION_Y, v_calibration_y);
                prefsEditor.commit();
                //Hide calibration window
                mCalibrateWindow.setVisibility(View.GONE);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start listening to the accelerometer sensor
        AccelerometerManager.startListening(this, context);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop listening to the accelerometer sensor
        AccelerometerManager.stopListening();
    }

    @Override
    public void onAccelerationChanged(float x, float y, float z) {
        // The first stored axis is the sensor's y, and the second is its negated x.
        accelValues[0] = y;
        accelValues[1] = -x;

        //Smooth accelerometer values out
        smoothAccelValues[0] = smoothAccelValues[0] + (accelValues[0]-smoothAccelValues[0]) / 4;
        // Each step moves the smoothed value a quarter of the way toward the reading: from 0
        // toward a steady 8 it goes 2, then 3.5.
        smoothAccelValues[1] = smoothAccelValues[1] + (accelValues[1]-smoothAccelValues[1]) / 4;

        // With a smoothed value of 2, a calibration of 0 and a sensitivity of 50, the ball sits
        // 100 pixels from its rest point.
        mov[0] = (smoothAccelValues[0]- calibrationX)*accel_sensitivity;
        mov[1] = (smoothAccelValues[1]- calibrationY)*accel_sensitivity;

        // Reset first so the translation is absolute rather than added to the previous frame's.
        matrix.reset();
        matrix.postTranslate(ballDefX+mov[0], ballDefY+mov[1]);
        ball.setImageMatrix(matrix);
    }


    //Allows max/min values of 8 and -8
    public void setCalibration(float calX, float calY){
        // Clamps each axis to [-8, 8]: 9.5 becomes 8, -12 becomes -8, and 3 passes through
        // unchanged.
        if(Math.abs(calX)>8){
            if(calX<0){calibrationX = -8;
            }else{
                calibrationX = 8;
            }
        }else{
            calibrationX = calX;
        }
        if(Math.abs(calY)>8){
            if(calY<8){calibrationY = -8;
            }else{
                calibrationY = 8;
            }
        }else{
            calibrationY = calY;
        }
    }

}

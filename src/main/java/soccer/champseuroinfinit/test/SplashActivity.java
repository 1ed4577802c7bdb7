package soccer.champseuroinfinit.test;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

import soccer.champseuroinfinit.ChooseTeamActivity;
import soccer.champseuroinfinit.MainMenuActivity;
import soccer.champseuroinfinit.R;
import soccer.champseuroinfinit.TempSettings;
import soccer.champseuroinfinit.component.DatabaseClient;

/**
 * Экран-заставка при запуске.
 */
public class SplashActivity extends TrackedActivity {
	
	/** Выбранная команда, считанная из sharedPreferences. */
	private static String v_team = null;
	/** Настройки приложения. */
	SharedPreferences soccerPrefs;
	/** Хендлер для перехода на следующий экран после задержки. */
	SplashHandler mHandler;
	
	/**
	 * This is the preferences key under which the chosen team is stored.
	 */
	private final String TEAM = "team";
	
	Context context;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler code uses SplashActivity.this directly, not this field.
        context = this;
        // setting the current resolution and screen
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen size is recorded before any layout is shown.
        TempSettings.getInstance().setResolution(dm.widthPixels, dm.heightPixels);
        soccerPrefs = getSharedPreferences("soccerPrefs", Context.MODE_PRIVATE);
        setContentView(R.layout.splash);
		mHandler = new SplashHandler();
	}
	
	/** Запускает таймер заставки. */
	@Override
	protected void onResume() {
		super.onResume();
		// The message carries no data. Its arrival alone triggers the transition.
		Message msg = new Message();
		// Sent on every onResume; onPause takes a pending one back, so one transition is queued.
		mHandler.sendMessageDelayed(msg, 2000); // перейти дальше через 2 секунды
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeMessages(0);
	}
	
	/** Выполняется после задержки в onResume(). */
	private class SplashHandler extends Handler {

		  @Override
		  public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    
		    // читаем выбранную команду из настроек
		    Intent intent = new Intent();
		    // null means no team has been chosen yet, so team selection is shown instead of the
		    // main menu.
		    v_team = soccerPrefs.getString(TEAM, null);
		    
		    if (v_team != null) {
		    	/* Начальное обновление данных. */
		    	DatabaseClient.doInitialUpdate();
		    	intent.setClass(SplashActivity.this, MainMenuActivity.class);
		    }
		    // иначе пользователь выбирает команду
		    else {
		    	intent.setClass(SplashActivity.this, ChooseTeamActivity.class);
		    }
		    // запускаем следующую активити
		    startActivity(intent);
		    // закрываем эту активити
		    finish();
		  }
		  
	}
}

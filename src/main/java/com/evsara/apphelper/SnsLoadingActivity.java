/*
 * Full-screen loading screen that, on creation, starts the game helper's session and then the
 * server helper's, passing itself as the activity. startGameScene opens the SlotsVegas activity
 * and closes this one. A first Back press ends the whole process.
 */
package com.evsara.apphelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import casinogamestudios.slotsvegas.R;
import casinogamestudios.slotsvegas.SlotsVegas;

import com.evsara.snsutils.SNSServerHelper;

public class SnsLoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_sns_loading);
		
		startCheckingGameStatus();
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_sns_loading, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the first Back event kills the process; auto-repeat events and other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	private void startCheckingGameStatus(){
		SNSGameHelper.getHelper().initSession(this);
		SNSServerHelper.getHelper().initSession(this);
		
		return;
	}
	
	public void startGameScene(){
		Intent i = new Intent();
	    i.setClass(this, SlotsVegas.class);
	    i.putExtra("fromActivity", "logo");
	    startActivity(i);
	    // Finishing removes the loading screen from the back stack, so Back from the game does not
	    // return here.
	    finish();
	}
	
}

// Stand-in for the Cocos2d-x engine's activity. There is no GL thread or renderer here: code for the GL
// thread runs at once, and where the engine would draw, one plain view of a solid colour shows.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		View view = new View(this);
		view.setBackgroundColor(Color.rgb(0, 100, 40));
		setContentView(view);
	}

	@Override
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}

package casinogamestudios.slotsvegas;

import android.os.Bundle;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.AdHelperApplovin;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game scene.
 */
public class SlotsVegas extends Cocos2dxActivity {

	static {
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The running scene becomes the framework's activity, so dialogs and callbacks use it.
		SNSGameHelper.getHelper().initSession(this);
		AdHelperApplovin.getHelper().init(this);
	}
}

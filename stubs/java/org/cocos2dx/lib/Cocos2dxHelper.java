// Stand-in for the Cocos2d-x engine's Java helper: it keeps the listener that runs code on the game's
// GL thread.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	private static Cocos2dxHelperListener listener = null;

	public static void init(Cocos2dxHelperListener helperListener) {
		listener = helperListener;
	}

	public static Cocos2dxHelperListener getCocos2dxHelperListener() {
		return listener;
	}

	public interface Cocos2dxHelperListener {

		void runOnGLThread(Runnable runnable);
	}
}

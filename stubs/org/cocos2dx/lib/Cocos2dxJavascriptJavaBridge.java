// Stand-in for the Cocos2d-x engine's Java-to-script bridge (the engine is a host, not rebuilt
// here): with no script engine, the script is written to the log, where a run reads the events.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        // Cocos2d-x evaluates it in its script engine.
        Log.i(TAG, value);
    }
}

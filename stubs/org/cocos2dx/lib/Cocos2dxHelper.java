// Stand-in for the Cocos2d-x engine's helper (the engine is a host, not rebuilt here): the
// writable path is the app's files folder, and with no GL thread a GL task runs at once.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static String writablePath = "";

    public static void init(Activity activity) {
        writablePath = activity.getFilesDir().getAbsolutePath();
    }

    public static String getWritablePath() {
        return writablePath;
    }

    public static void runOnGLThread(Runnable runnable) {
        // Cocos2d-x would instead queue this on its GL thread.
        runnable.run();
    }
}

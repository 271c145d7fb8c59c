/*
 * Keeps one shared Bridge and turns each event into a Bridge.Emit script run on the engine's GL
 * thread; for example, event "a" with data "x" gives Bridge.Emit("a", "x").
 */
package lib.general;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Sends events to the game's script side, which handles them in Bridge.Emit(event, data).
 */
public class Bridge {
    private static final Bridge instance = new Bridge();

    public static Bridge obj() {
        return instance;
    }

    public void Emit(final String event, final String data) {
        // Each argument is quoted as a JS string, so quotes in the data cannot break the script.
        final String script = "Bridge.Emit(" + JSONObject.quote(event) + ", " + JSONObject.quote(data) + ")";
        Cocos2dxHelper.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(script));
    }
}

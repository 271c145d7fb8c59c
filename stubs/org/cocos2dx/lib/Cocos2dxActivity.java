// Stand-in for the Cocos2d-x engine's activity (the engine is a host, not rebuilt here): a plain
// Activity that sets up Cocos2dxHelper; there is no GL view or script engine behind it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cocos2d-x's activity also builds a GL view.
        Cocos2dxHelper.init(this);
    }
}

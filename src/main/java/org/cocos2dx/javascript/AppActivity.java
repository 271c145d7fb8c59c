/*
 * Runs the engine's own setup first, then registers this activity with AlbumCameraNew and
 * ImageSaver; every activity result, after the base class sees it, reaches AlbumCameraNew with its
 * request code, result code and intent unchanged.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: hands itself to the picker and the saver, and passes picker and crop
 * results on to AlbumCameraNew.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumCameraNew.init(this);
        ImageSaver.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AlbumCameraNew.onActivityResult(requestCode, resultCode, data);
    }
}

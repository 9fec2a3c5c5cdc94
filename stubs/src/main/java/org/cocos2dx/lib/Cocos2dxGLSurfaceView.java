/*
 * Stand-in for the Cocos2d-x engine's GL view. There is no GL thread here: queueEvent runs the
 * event at once on the calling thread. The keyboard fields are kept for the engine's text input.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;
    public int keyBoardInputType;
    public int keyBoardImeOptions;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    @Override
    public void queueEvent(Runnable r) {
        r.run();
    }
}

// Stand-in for the cocos2d-x plug-in framework's PluginWrapper: it keeps the context and the GL view
// that the plug-ins run with.
package org.cocos2dx.plugin;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class PluginWrapper {
    private static Context sContext = null;
    private static GLSurfaceView sGLSurfaceView = null;

    public static void init(Context context) {
        sContext = context;
    }

    public static void setGLSurfaceView(GLSurfaceView value) {
        sGLSurfaceView = value;
    }

    public static GLSurfaceView getGLSurfaceView() {
        return sGLSurfaceView;
    }
}

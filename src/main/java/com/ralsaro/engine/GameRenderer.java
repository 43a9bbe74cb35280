/*
 * Drives the native engine from GLSurfaceView's render thread. The first surface creation
 * initializes the engine with the APK path and the app files directory, and later creations reload
 * GL resources because the objects of the earlier GL context are gone. The first size change sets
 * the native resolution, and each frame renders natively, then lets EngineActivity run its
 * post-render work.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer implements GLSurfaceView.Renderer
{
    private Context context;
    /**
     * Set outside the renderer; onDrawFrame clears it before notifying, so each set produces one
     * nativePlayerAuthorized call on the render thread.
     */
    public static boolean authorizePlayer = false;
    public GameRenderer(Context context) {
        this.context = context;
        instance = this;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        if (firstCreated)
        {
            PackageManager pkgManager;
            ApplicationInfo appInfo;

            pkgManager = context.getPackageManager();
            try
            {
                // Looks up this fixed package name; its sourceDir is the APK path passed to
                // nativeInit, and a failed lookup aborts.
                appInfo = pkgManager.getApplicationInfo("com.ralsaro.engine", 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
                throw new RuntimeException("Unable to locate assets, abort...");
            }

            String sourceDir = appInfo.sourceDir;

            File fileDir = EngineActivity.getInstance().getApplicationContext().getFilesDir();
            Log.i("file path", fileDir.toString());

            Log.i("JAVA", "nativeInit");
            nativeInit(sourceDir, fileDir.toString(), EngineActivity.getMainExpansionAPKFileName());
            firstCreated = false;
        }
        else
        {
            System.gc();
            Log.i("SURFACE", "*** Created multiple times ***");

            nativeReloadGLResources();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        Log.i("JAVA", "onSurfaceChanged");
        if(firstChange)
        {
            firstChange = false;
            Log.i("JAVA", "nativeResize");
            // Example: 800x480 gives maxsize 800 and no alert, while 320x240 gives 320, below 480,
            // so the small-resolution alert is shown before resizing.
            int maxsize = width > height ? width : height;
            Log.i("JAVA", "resolution:" + width + "x" + height);

            if (maxsize < 480) {
                EngineActivity.alertSmallResolution();
            }

            nativeResize(width, height);
            this.width = width;
            this.height = height;
        }
        else
        {
            System.gc();
            // Later size changes skip nativeResize and reload GL resources only when the context
            // cannot be preserved across pauses.
            if(!EngineActivity.CanPreserveContext)
            {
                Log.i("TESZT","onSurfaceChanged()");
                nativeReloadGLResources();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        if (authorizePlayer) {
            authorizePlayer = false;
            EngineActivity.nativePlayerAuthorized();
        }
        nativeRender();
        EngineActivity.getInstance().onAfterRender();
    }

    public static native void nativeInit(String sourceDir, String internalDataStoragePath, String mainExpansionPackName);
    public static native void nativeResize(int w, int h);
    public static native void nativeRender();
    public static native void nativeReloadGLResources();

    private int width, height;
    private static GameRenderer instance;

    /**
     * Static, so the first-time branches run once per loaded class, not once per renderer
     * instance.
     */
    private static boolean firstChange = true;
    static boolean firstCreated = true;
}

/*
 * Hosts the GL surface and turns Android touch and key input into native calls. Each event is
 * packed into plain values and queued with queueEvent, so the native handlers run on the render
 * thread, in order with rendering. The static instance set by the constructor is how the static
 * key path reaches the view, and events are dropped while it is null.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Vector;

class GameSurfaceView extends GLSurfaceView
{
    public GameSurfaceView(Context context)
    {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            int fullscreenFlags = EngineActivity.GetFullscreenFlags();
            Log.i("JAVA", "set system flag GameSurfaceView::GameSurfaceView():" + fullscreenFlags);
            setSystemUiVisibility(fullscreenFlags);
        }
        // The drawing buffer is fixed at EngineActivity's screen size, so the system scales it to
        // the view if the two differ.
        getHolder().setFixedSize(EngineActivity.ScreenWidth, EngineActivity.ScreenHeight);
        setKeepScreenOn(true);
        setEGLContextClientVersion(2);
        if (EngineActivity.CanPreserveContext)
            setPreserveEGLContextOnPause(true);
        instance = this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            // Every pointer gets the same masked action, so a two-finger move sends two
            // MT_ACTION_MOVE events, one per pointer id; actions not listed, such as
            // ACTION_POINTER_DOWN, keep the MT_ACTION_CANCEL default.
            for (int i = 0; i < event.getPointerCount(); i++)
            {
                final int touchId = event.getPointerId(i);
                final float x = event.getX(i);
                final float y = event.getY(i);
                MsgType msgType = MsgType.MT_ACTION_CANCEL;

                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        msgType = MsgType.MT_ACTION_DOWN;
                        break;
                    case MotionEvent.ACTION_UP:
                        msgType = MsgType.MT_ACTION_UP;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        msgType = MsgType.MT_ACTION_MOVE;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        msgType = MsgType.MT_ACTION_CANCEL;
                        break;
                }

                // Values are copied into final locals so the queued Runnable holds plain numbers,
                // not the MotionEvent; mouseEvent is always 0 for touch input.
                final byte touchType = toByte(msgType);
                final byte mouseEvent = 0;

                GameSurfaceView gameSurfaceView = GameSurfaceView.instance;

                if (gameSurfaceView != null)
                {
                    gameSurfaceView.queueEvent(new Runnable()
                    {
                        public void run()
                        {
                            nativeTouch(touchId, touchType, x, y, mouseEvent);
                        }
                    });
                }
            }
        }
        catch (Exception ex)
        {
            Log.w("TOUCH", ex.toString());
        }
        return true;
    }

    private byte toByte(MsgType type)
    {
        return (byte) type.ordinal();
    }

    /**
     * The key reaches nativeKey on the render thread, or is dropped if no view exists yet.
     */
    public static void addKeyEvent(final int keyCode, final boolean up)
    {
        GameSurfaceView gameSurfaceView = GameSurfaceView.instance;
        if (gameSurfaceView != null)
        {
            gameSurfaceView.queueEvent(new Runnable()
            {
                public void run()
                {
                    nativeKey(up, keyCode);
                }
            });
        }
    }

    private static native void nativeKey(boolean up, int keycode);

    private static native void nativeTouch(final int touchId, byte action, float x, float y, byte mouse);

    private static GameSurfaceView instance;

    private Vector<KeyEvent> mKeyEvents = new Vector<>();

    /**
     * The byte sent to native code is the ordinal, so the order is part of the contract: DOWN 0,
     * UP 1, MOVE 2, CANCEL 3, SCROLL 4; reordering changes what the engine receives.
     */
    private enum MsgType
    {
        MT_ACTION_DOWN, MT_ACTION_UP, MT_ACTION_MOVE, MT_ACTION_CANCEL, MT_ACTION_SCROLL
    }
}

package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity (unity-classes.jar, published nowhere): the activity
 * that hosts the game. There is no game engine here, so it is a plain Activity; GameActivity
 * extends it and overrides its lifecycle methods.
 */
public class UnityPlayerActivity extends Activity {
}

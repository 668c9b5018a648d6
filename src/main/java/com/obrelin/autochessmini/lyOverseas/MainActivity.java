package com.obrelin.autochessmini.lyOverseas;

import com.game.main.GameActivity;
import com.game.main.SDKPlatform;

/**
 * The launcher: the game's activity, with the overseas platform. Every message to the game goes
 * to the Unity object "SDKMain".
 */
public class MainActivity extends GameActivity {
    @Override
    public SDKPlatform createPlatform() {
        return new LyOverseasPlatform().init(this, objectName);
    }
}

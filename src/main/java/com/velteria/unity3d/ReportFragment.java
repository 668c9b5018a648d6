package com.velteria.unity3d;

import android.app.Fragment;

import com.weltazo.tool.Gamer;

/**
 * Headless fragment that SDKUtils.currentActivity adds to the game's activity, so the data SDK
 * follows its lifecycle: resume starts a session, pause reports it ("online") and flushes.
 */
public class ReportFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        Gamer.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Gamer.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Gamer.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

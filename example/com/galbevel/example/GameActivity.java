/*
 * Hosts the SDK in a plain Activity. onCreate hands the activity to GiantUE4SDKWrapper,
 * initialises the SDK with GAME_ID, the intent's appName extra and a JniUtils listener, and then
 * asks for login. Every later lifecycle callback, new intent, activity result and state save is
 * forwarded to the wrapper. When the activity comes up, super runs first and the wrapper second.
 * When it goes down (pause, stop, destroy), the wrapper is told before super.
 */
package com.galbevel.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galbevel.sdk.ue4.plugin.GiantUE4SDK;
import com.galbevel.sdk.ue4.plugin.GiantUE4SDKWrapper;
import com.galbevel.sdk.ue4.plugin.JniUtils;

/**
 * Stands in for the game's activity: forwards its lifecycle to the SDK, initialises it with the
 * native result listener and asks for the login screen.
 */
public class GameActivity extends Activity {
    public static final String GAME_ID = "10001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GiantUE4SDKWrapper.init(this);
        // getStringExtra gives null when the launching intent has no "appName" extra, as with the
        // default intent ExampleMain builds, so initGA can receive a null name here.
        GiantUE4SDK.initGA(GAME_ID, getIntent().getStringExtra("appName"), false, new JniUtils(1L, 2L));
        GiantUE4SDK.login(false, "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        GiantUE4SDKWrapper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GiantUE4SDKWrapper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GiantUE4SDKWrapper.onResume();
    }

    @Override
    protected void onPause() {
        GiantUE4SDKWrapper.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        GiantUE4SDKWrapper.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        GiantUE4SDKWrapper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GiantUE4SDKWrapper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GiantUE4SDKWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GiantUE4SDKWrapper.onSaveInstanceState(outState);
    }
}

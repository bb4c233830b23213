/*
 * Waits Constant.delay milliseconds on the main thread, starts one of two activities, then
 * finishes so that back does not return here.
 */
package uninstall.apps.uninstaller;

import Constants.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import utils.Prefs;

/**
 * The launcher: the tutorial on first run, else the main screen, which reads the installed apps.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Prefs is set up before the delayed Runnable reads it.
        new Prefs(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A true status means the tutorial has not been seen yet; TutorialsActivity stores
                // false when done is tapped.
                Class<?> next = Prefs.getTutorialStatus() ? TutorialsActivity.class : MainActivity.class;
                startActivity(new Intent(SplashActivity.this, next));
                finish();
            }
        }, Constant.delay);
    }
}

/*
 * Shows three image pages and one done button that records the tutorial as seen.
 */
package uninstall.apps.uninstaller;

import Adaptors.TutorialAdaptor;

import Constants.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import utils.Prefs;

/**
 * The tutorial pages. Done marks the tutorial as seen and goes on to the main screen, or only
 * closes when opened from the menu ("how it works").
 */
public class TutorialsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorials);
        new Prefs(this);
        ViewPager viewPager = findViewById(R.id.tutorialVp);
        viewPager.setAdapter(new TutorialAdaptor(this, new ArrayList<>(Arrays.asList(
                R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3))));
        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before leaving, so the splash goes straight to the main screen next time.
                Prefs.setTutorialStatus(false);
                // Without a FROM extra the value is null, so the launch path also starts
                // MainActivity; only "menu" skips that start.
                if (!"menu".equals(getIntent().getStringExtra(Constant.FROM))) {
                    startActivity(new Intent(TutorialsActivity.this, MainActivity.class));
                }
                // Finished in both cases, so back never returns to the tutorial.
                finish();
            }
        });
    }
}

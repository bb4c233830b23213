/*
 * Drives the app from its launcher activity. On a first run the splash screen hands off to the
 * tutorial, and the tutorial's done button hands off to the main screen. On a later run the main
 * screen opens directly. Both paths must end at the same main screen, which
 * assertMainScreenShowsApps checks through its tabs, title, footer and the list on the first page.
 */
package uninstall.apps.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import utils.Prefs;

/**
 * The start: the launcher reads the installed apps and opens the tabs, through the tutorial on
 * the first run. Running this test starts the app in its host.
 */
public class LaunchTest extends AppTestBase {

    /**
     * Shared by both runs, so the main screen must look the same whether it was reached through
     * the tutorial or directly.
     */
    private void assertMainScreenShowsApps(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals(main.getString(R.string.my_app), ((TextView) main.findViewById(R.id.titleTxt)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.footerRel).getVisibility());
        ViewPager pager = main.findViewById(R.id.viewpager);
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.savedAppRv);
        // Names are compared sorted so the check holds whatever sort order the list uses.
        assertEquals(Arrays.asList("Alpha", "Beta", "Uninstaller"), sorted(rowTexts(list, R.id.appNameTxt)));
        // Alpha: 10 MB code + 2 MB data + 1 MB cache.
        int alpha = rowTexts(list, R.id.appNameTxt).indexOf("Alpha");
        // The row index comes from a fresh read because sorted reorders the list it is given, and
        // row order must match child order.
        assertEquals("13.0 MB", ((TextView) list.getChildAt(alpha).findViewById(R.id.sizeTxt)).getText().toString());
    }

    /**
     * Sorts in place and returns the same list, so a caller must not pass a list it still needs in
     * its original order.
     */
    private static java.util.List<String> sorted(java.util.List<String> list) {
        java.util.Collections.sort(list);
        return list;
    }

    @Test
    public void firstRunGoesThroughTheTutorialToTheApps() throws Exception {
        installThreeApps();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Half a second lets the splash screen's delayed hand-off run. The splash must both start
        // the tutorial and finish itself.
        idle(500);
        Intent tutorialIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialsActivity.class.getName(), tutorialIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        TutorialsActivity tutorial = Robolectric.buildActivity(TutorialsActivity.class, tutorialIntent).setup().get();
        assertEquals(3, ((ViewPager) tutorial.findViewById(R.id.tutorialVp)).getAdapter().getCount());
        tutorial.findViewById(R.id.doneBtn).performClick();
        assertTrue(tutorial.isFinishing());
        // The stored tutorial flag is false after done, so a later launch can skip the tutorial.
        assertEquals(false, Prefs.getTutorialStatus());

        assertMainScreenShowsApps(startMain(shadowOf(tutorial).getNextStartedActivity()));
    }

    @Test
    public void secondRunOpensTheAppsDirectly() throws Exception {
        installThreeApps();
        MainActivity main = launch();
        // The shared list holds four entries while the My apps list shows only three names.
        assertEquals(4, AppController.appsModelArrayList.size());
        assertMainScreenShowsApps(main);
    }
}

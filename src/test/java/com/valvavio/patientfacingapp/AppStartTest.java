/*
 * Robolectric tests of the app's start path. The first test resolves the MAIN/LAUNCHER activity
 * and checks that it is SplashScreenActivity. It follows the activity the splash starts to
 * MainActivity, then waits until the Home tab's list shows every menu entry in seed.json except id
 * 5, compared in lower case. The second test points the backend seed's interface logo at an
 * unknown path and lets the splash run for five seconds. It then drains the recorded starts and
 * expects exactly one MainActivity. Its finally block puts the logo back, because the seed object
 * is reached through ensureStarted and so is shared with later tests.
 */
package com.valvavio.patientfacingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.util.Locale;

/** The app's start: the launcher activity leads to MainActivity's Home tab, filled from the backend. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherLandsOnHomeTabWithTheServersMenuRows() throws Exception {
        AppHost.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        assertEquals(SplashScreenActivity.class.getName(), launcher.activityInfo.name);

        AppHost.launch(main);
        // followNext waits up to 15 seconds for the splash's next start and launches it. The list
        // rows arrive asynchronously, which is why each row check below polls.
        Activity home = AppHost.followNext(15000);
        assertEquals(MainActivity.class, home.getClass());

        JSONArray menu = new JSONObject(new String(AppStartTest.class.getResourceAsStream("/seed.json").readAllBytes(), "UTF-8"))
                .getJSONArray("menu");
        for (int i = 0; i < menu.length(); i++) {
            JSONObject item = menu.getJSONObject(i);
            if (item.getInt("id") == 5) {
                continue; // Library is a tab, not a row
            }
            // The English label is lowercased with Locale.ROOT, matching shows(), which trims and
            // lowercases every row text before comparing.
            String name = item.getJSONObject("menu").getString("en").toLowerCase(Locale.ROOT);
            assertTrue("row " + name, AppHost.idleUntil(() -> shows(home, name), 15000));
        }
    }

    @Test
    public void aMissingLogoStillOpensTheHomeScreenOnce() throws Exception {
        AppHost.start();
        JSONObject itf = BackendServer.ensureStarted().seed.getJSONObject("interface");
        String logo = itf.getString("logo");
        itf.put("logo", "missing/logo.png");
        try {
            AppHost.launch(SplashScreenActivity.class, null);
            AppHost.idleFor(5000);
            int mains = 0;
            // getNextStartedActivity removes each recorded start as it is read, so this loop
            // empties the queue. A second MainActivity start would make mains 2 and fail the
            // check.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                mains += MainActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
            }
            assertEquals(1, mains);
        } finally {
            itf.put("logo", logo);
        }
    }

    /** Whether a row of the Home tab's list shows the name. */
    private static boolean shows(Activity activity, String name) {
        // Before the menu answer arrives, the list may lack an adapter. Returning false lets
        // idleUntil keep polling instead of failing.
        ListView list = activity.findViewById(R.id.homeTabList);
        if (list == null || list.getAdapter() == null) {
            return false;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh view for every position, so rows
            // scrolled off screen are checked as well.
            for (String text : AppHost.texts(list.getAdapter().getView(i, null, list))) {
                if (text.trim().toLowerCase(Locale.ROOT).equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}

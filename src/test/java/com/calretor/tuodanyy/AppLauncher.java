package com.calretor.tuodanyy;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command (README): starts the replacement server, launches the activity that the
 * manifest's MAIN/LAUNCHER intent names in Robolectric, lets its timers run, and writes a PNG of
 * every screen that opens to target/screens/.
 */
public class AppLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Start extends AppTestBase {
        @Test
        public void launch() {
            Activity activity = open(launcherIntent());
            int n = 0;
            while (activity != null) {
                System.out.println("screen: " + activity.getClass().getName());
                screenshot(activity, (++n) + "-" + activity.getClass().getSimpleName());
                run(2500);
                screenshot(activity, n + "-" + activity.getClass().getSimpleName());
                // Robolectric's TabHost keeps the tabs without starting them: open the current one.
                android.widget.TabHost tabHost = activity.findViewById(android.R.id.tabhost);
                if (tabHost != null) {
                    Activity tab = openTab(activity, tabHost.getCurrentTabTag());
                    run(1000);
                    screenshot(tab, n + "-tab-" + tab.getClass().getSimpleName());
                }
                activity = follow(3000);
            }
        }
    }
}

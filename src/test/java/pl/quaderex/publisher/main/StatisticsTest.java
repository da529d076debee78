/*
 * Checks under Robolectric that the app records its UI going to the background and reports the
 * return. Trimming memory with TRIM_MEMORY_UI_HIDDEN and then resuming a screen must send an
 * analytics hit whose event action (&ea) is app_open. A later statistics send must deliver a
 * deactivate action, which PublisherServer's AccountApi.STATISTICS stores under this device's id.
 * That send finishes off the test thread, so the test polls for it.
 */
package pl.quaderex.publisher.main;

import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.quaderex.publisher.statistics.StatsManager;
import pl.quaderex.publisher.talvivan.register.RegisterActivity;
import pl.quaderex.publisher.talvivan.utils.DeviceIdUtil;
import publisherserver.AccountApi;
import publisherserver.PublisherServer;

/** Usage statistics and the analytics of leaving and returning to the app. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void recordsLeavingTheAppReportsTheReturnAndSendsTheStatistics() throws Exception {
        PublisherServer.start();
        ((QuadeRexApp) RuntimeEnvironment.getApplication()).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        Robolectric.buildActivity(RegisterActivity.class).setup(); // a screen of the app resumes
        assertTrue(EasyTracker.getInstance(null).sent.stream().anyMatch(hit -> "app_open".equals(hit.get("&ea"))));

        new StatsManager().sendStatistics(); // what QuadeRexApp's timer runs
        // Polls at most 100 times at 50 ms, about five seconds in all, and stops as soon as the
        // action shows up, because the statistics reach the server asynchronously.
        for (int i = 0; i < 100 && !received("deactivate"); i++) {
            Thread.sleep(50);
        }
        assertTrue(received("deactivate"));
    }

    private static boolean received(String action) {
        // When the device has no entry yet an empty list is used, so the check answers false
        // instead of failing on null.
        List<JsonObject> actions = AccountApi.STATISTICS.getOrDefault(DeviceIdUtil.getDeviceId(), new ArrayList<>());
        // Locks the stored list while it is turned into text, so the read does not interleave with
        // code that locks the same list.
        synchronized (actions) {
            // Matches the action as a quoted JSON string, so deactivate matches only as a whole
            // value and not inside a longer word such as deactivated.
            return actions.toString().contains("\"" + action + "\"");
        }
    }
}

/*
 * Drives the SDK through its public classes after LibraryManager.onApplicationCreateImpl. One test
 * starts and stops the library service as PlayerStarter triggers it; the other sends five requests
 * before any start. Both tests wait by running the Robolectric main looper, so that work posted to
 * it makes progress. recorder builds dynamic-proxy listeners that log each callback's name with
 * the code of any QPError argument, so a test can compare one list of strings against the expected
 * calls.
 */
package com.ixletor.vstb.exposed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixletor.rogers.raptv.vstb.MyVstbService;
import com.ixletor.rogers.raptv.vstb.PlayerStarter;
import com.ixletor.vstb.core.LibraryServiceManager;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.player.v2.BandwidthChecker;
import com.ixletor.vstb.exposed.player.v2.IPlayerManagerListener;
import com.ixletor.vstb.exposed.player.v2.PlayerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The SDK's jobs through its public classes, started as the app starts it. The library service's
 * start stops at the download queue's database, whose name is one of the empty hidden strings, so
 * onLibraryStarted never comes and every request fails as before a start.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the SDK's part of CommonApplication.initialize (which waits for permissions)
        LibraryManager.onApplicationCreateImpl(app.getApplicationContext());
    }

    /**
     * Polls for up to 20 seconds. Between checks it runs the main looper's queued tasks, and the
     * 20 ms sleep gives background threads time to work. The final assertion reports a timeout
     * instead of letting the test continue with the condition still false.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A listener of the given kind that records "method:error code" for each callback. */
    private <T> T recorder(Class<T> kind, List<String> calls) {
        return kind.cast(Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[] { kind }, (proxy, method, args) -> {
            String call = method.getName();
            // Only QPError arguments add to the record, so tags are left out and a success
            // callback is logged by its bare name.
            for (Object arg : args) {
                if (arg instanceof QPError) {
                    call += ":" + ((QPError) arg).getErrorCode();
                }
            }
            calls.add(call);
            // Returning null answers the listener methods, whose results are not used.
            return null;
        }));
    }

    @Test
    public void startFromPlayerStarterAndStop() {
        // startPlayer is checked for requesting the library service, so the test reads the service
        // intent that the shadow application recorded.
        new PlayerStarter(new PlayerManager(app, null, null, null), recorder(IPlayerManagerListener.class, new ArrayList<String>()))
                .startPlayer(new FrameLayout(app));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MyVstbService.class.getName(), intent.getComponent().getClassName());
        // Android starts the service the intent names
        ServiceController<MyVstbService> service = Robolectric.buildService(MyVstbService.class, intent).create().startCommand(0, 1);
        assertTrue(LibraryManager.isRunning());

        // The session and the IntentDispatchReceiver registration appear while the start is in
        // progress, so the test waits for both before stopping.
        waitFor(() -> LibraryServiceManager.getInstance().getSession() != null && hasActionReceiver());
        // Idling once more runs anything the start left queued before stop is called.
        shadowOf(Looper.getMainLooper()).idle();
        // stop(true) clears isRunning and stops the service, which the shadow application records
        // as the next stopped service.
        LibraryManager.stop(true);
        assertFalse(LibraryManager.isRunning());
        assertEquals(MyVstbService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Android destroys the stopped service: its receiver goes with it, although the start
        // stopped before activating the library
        service.destroy();
        assertFalse(hasActionReceiver());
    }

    /**
     * The receiver is matched by its simple class name, so any registered receiver class named
     * IntentDispatchReceiver counts.
     */
    private boolean hasActionReceiver() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver.getClass().getSimpleName().equals("IntentDispatchReceiver"));
    }

    @Test
    public void requestsFailUntilTheLibraryHasStarted() {
        List<String> calls = new ArrayList<String>();
        // All five request kinds share one calls list, so the assertion below also fixes the order
        // in which their failures arrive.
        CatalogBrowser.retrieveCategoryItemContents(new CategoryItem(),
                recorder(CatalogBrowser.RetrieveCategoryItemContentsListener.class, calls), null);
        SearchManager.search("road", 0, recorder(SearchManager.SearchListener.class, calls), null);
        FavoritesManager.addFavorite(new CategoryItem(), recorder(FavoritesManager.AddFavoriteListener.class, calls), null, false, false);
        LibraryPreferences.setCellularStreamingAllowed(false, recorder(LibraryPreferences.SetPreferenceListener.class, calls), null);
        BandwidthChecker.issueBandwidthCheck(1000, recorder(BandwidthChecker.BandwidthCheckListener.class, calls), null);
        // Idling runs any failure callbacks posted to the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the five requests reports through its Failed callback with the same error code,
        // 2006.
        assertEquals(Arrays.asList("onRetrieveCategoryItemContentsFailed:2006", "onSearchFailed:2006",
                "onAddFavoriteFailed:2006", "onSetPreferenceFailed:2006", "onBandwidthCheckFailed:2006"), calls);
    }
}

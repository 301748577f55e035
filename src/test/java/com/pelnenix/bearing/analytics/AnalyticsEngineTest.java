package com.pelnenix.bearing.analytics;

import static com.pelnenix.Views.find;
import static com.pelnenix.Views.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.standin.ServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A tracked action is queued where the user acts and sent to the analytics intake when the engine runs. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEngineTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = StartApp.openEvent();
    }

    /** Runs the engine as the host runs a started service, until its post is done. */
    private void runEngine() throws Exception {
        AnalyticsEngine.startAnalytics();
        // Drains every started service; any that are not the engine are dropped unrun, so only the
        // engine's work happens here.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(AnalyticsEngine.class.getName())) {
                StartApp.runService(next);
            }
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("AnalyticsEngine")) {
                // Caps each wait at 5 s, so a stuck post cannot hang the test.
                thread.join(5000);
            }
        }
    }

    @Test
    public void aLaunchButtonTapIsKeptWhileTheIntakeIsDownAndSentOnceItIsUp() throws Exception {
        runEngine(); // the run the startup asked for
        Intent splash = new Intent(app, SplashController.class).putExtra("com.pelnenix.activeEvent", Event.getSelectedEvent());
        // The splash screen starts the event's home; the intent it started opens the guide.
        Intent home = shadowOf(Robolectric.buildActivity(SplashController.class, splash).setup().get()).getNextStartedActivity();
        EventGuideController guide = Robolectric.buildActivity(EventGuideController.class, home).setup().get();
        idle();

        ServerStandIn.stop();
        ((View) find(guide.findViewById(R.id.container), "Speakers").getParent()).performClick();
        runEngine();
        ServerStandIn.start(443);
        assertTrue(ServerStandIn.analyticsRecords().isEmpty());

        runEngine();
        List<JSONObject> sent = ServerStandIn.analyticsRecords();
        // Order matters: the external-link record is expected before the launch-item one.
        assertEquals("event_external_link_viewed", sent.get(0).getString("action"));
        JSONObject selected = sent.get(1);
        assertEquals("event_launch_item_selected", selected.getString("action"));
        assertEquals("li-speakers", selected.getJSONObject("parameters").getString("entity_record_oid"));
        // Exactly two, so nothing else was sent with them.
        assertEquals(2, sent.size());

        runEngine(); // sent records left the queue
        assertEquals(2, ServerStandIn.analyticsRecords().size());
    }
}

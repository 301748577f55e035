package com.pelnenix.bearing.client.eventguide.controller;

import static com.pelnenix.Views.await;
import static com.pelnenix.Views.texts;
import static com.pelnenix.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cvent.pollingsdk.view.PollingSDKActivity;
import com.pelnenix.StartApp;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.leadscanning.ScansUploadingService;
import com.pelnenix.bearing.client.model.Scan;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.standin.ServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Lead scanning (nx://leadScanning): a badge scanned, kept and uploaded, and the lead form of a scan. */
@RunWith(RobolectricTestRunner.class)
public class LeadScanningTest {

    @Test
    public void aScannedBadgeIsKeptUploadedAndOpensTheLeadForm() throws Exception {
        Application app = StartApp.openEvent();
        StartApp.signIn();

        // The intent comes from IntentBuilder and the nx URL, the same way the app's own links
        // open screens.
        ActivityController<GuideActivity> leads = Robolectric.buildActivity(GuideActivity.class,
                new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://leadScanning")).setup();
        String screen = waitFor(leads.get(), "No leads yet");
        assertTrue(screen, screen.contains("Lead Scanning\n") && screen.contains("No leads yet\n"));

        leads.get().findViewById(R.id.empty_state_action_button).performClick();
        // Robolectric only records started activities, so the scanner is built by hand from the
        // recorded intent, after the guide is paused and stopped as it would be behind it.
        Intent scan = shadowOf(leads.get()).getNextStartedActivity();
        leads.pause().stop();
        Activity scanner = Robolectric.buildActivity(LeadScanController.class, scan).setup().get();
        ((EditText) scanner.findViewById(R.id.lead_scan_code)).setText("u-sam-rivera");
        scanner.findViewById(R.id.lead_scan_save).performClick();
        assertTrue(scanner.isFinishing());
        // Started services queue up on the application's shadow, so this loop drops other services
        // until it reaches the upload one; an empty queue yields null and the test fails on
        // getComponent.
        Intent upload;
        do {
            upload = shadowOf(app).getNextStartedService();
        } while (!ScansUploadingService.class.getName().equals(upload.getComponent().getClassName()));
        // The recorded service start did not run anything, so the upload runs here.
        StartApp.runService(upload);
        List<JSONObject> sent = ServerStandIn.leadScans("riverside-dev-2026");
        // The last entry is the newest upload; its oid then finds the local Scan, which must now
        // be marked uploaded.
        assertEquals("u-sam-rivera", sent.get(sent.size() - 1).getString("code"));
        assertEquals(Boolean.TRUE, SyncObject.findFirstByOid(Scan.class, sent.get(sent.size() - 1).getString("oid")).getAsBoolean("uploaded"));

        leads.restart().start().resume();
        screen = waitFor(leads.get(), "Sam Rivera");
        assertTrue(screen, screen.contains("Sam Rivera\n"));
        ListView list = leads.get().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The form opens asynchronously; peekNextStartedActivity leaves the intent queued so the
        // next line can take it.
        await(() -> shadowOf(leads.get()).peekNextStartedActivity() != null);
        Intent form = shadowOf(leads.get()).getNextStartedActivity();
        screen = texts(Robolectric.buildActivity(PollingSDKActivity.class, form).setup().get().getWindow().getDecorView());
        assertTrue(screen, screen.contains("Lead qualification\nHow interested is the lead?\n"));
    }
}

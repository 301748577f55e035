package com.pelnenix.bearing.client.eventguide.controller;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.leadscanning.ScansUploadingService;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Scan;

/**
 * Scans a visitor's badge for the active event (extra com.pelnenix.activeEvent). The camera scanner
 * is a device; its stand-in here is the badge code typed in. The scan is kept and sent to the hub.
 */
public class LeadScanController extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_lead_scan);
        setTitle(com.pelnenix.bearing.R.string.lead_scanning_scan_button);
        final Event event = getIntent().getParcelableExtra(ActiveEventHelper.ACTIVE_EVENT);
        findViewById(R.id.lead_scan_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = ((EditText) findViewById(R.id.lead_scan_code)).getText().toString().trim();
                // A blank or whitespace-only code does nothing, and the screen stays open.
                if (!TextUtils.isEmpty(code)) {
                    // The scan is saved before the upload service starts, so the service can find
                    // it.
                    Scan.newScan(event.getOid(), code).save();
                    ScansUploadingService.startService(LeadScanController.this, "lead-scanned");
                    finish();
                }
            }
        });
    }
}

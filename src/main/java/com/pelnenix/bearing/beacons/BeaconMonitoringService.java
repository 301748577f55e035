/*
 * Runs a Bluetooth LE scan filtered to the iBeacon proximity UUIDs listed in the selected event's
 * beacon_uuids setting, and logs each beacon identity the first time it is seen. Each startService
 * call replaces the running scan: onStartCommand stops the old scan, then either starts a new one
 * or stops the service. It stops when the event is not the selected one, the device lacks LE, or
 * the adapter is off. onDestroy stops the scan so the callback is unregistered.
 */
package com.pelnenix.bearing.beacons;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.util.CCLogger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Scans for the iBeacons of the open event (proximity UUIDs in the event setting "beacon_uuids")
 * while its guide is in use; started without an event (the directory) it stops scanning.
 */
public class BeaconMonitoringService extends Service {

    private static final String TAG = BeaconMonitoringService.class.getSimpleName();
    private static final String BEACON_UUIDS = "beacon_uuids";
    /**
     * Company identifier under which iBeacon advertisements carry their manufacturer data; it is
     * used both to read results and to build filters.
     */
    private static final int APPLE_COMPANY_ID = 0x004C;

    private BluetoothLeScanner scanner;
    /**
     * Holds identities already logged, as UUID:major:minor; the set is never cleared, so a beacon
     * that leaves and returns is not logged again by this service instance.
     */
    private final Set<String> sighted = new HashSet<>();

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] data = result.getScanRecord() == null ? null : result.getScanRecord().getManufacturerSpecificData(APPLE_COMPANY_ID);
            // iBeacon data is 0x02, 0x15, a 16-byte UUID, a 2-byte major and a 2-byte minor, then
            // a power byte; 22 bytes covers everything up to the minor.
            if (data != null && data.length >= 22) {
                ByteBuffer buffer = ByteBuffer.wrap(data, 2, 20);
                // Major and minor are read big-endian and masked to unsigned, so bytes FF FF give
                // 65535, not -1.
                String beacon = new UUID(buffer.getLong(), buffer.getLong()) + ":" + (buffer.getShort() & 0xFFFF) + ":" + (buffer.getShort() & 0xFFFF);
                if (sighted.add(beacon)) {
                    CCLogger.log(TAG, "onScanResult", "In range of beacon " + beacon);
                }
            }
        }
    };

    public static void startService(Context context, String reason) {
        startService(context, reason, null);
    }

    public static void startService(Context context, String reason, Event event) {
        context.startService(new Intent(context, BeaconMonitoringService.class)
                .putExtra("reason", reason).putExtra("event", event));
    }

    /** The device has Bluetooth LE and the event, open now, has beacons. */
    public static boolean enabledForEvent(Context context, Event event) {
        return event != null && event.getOid().equals(Event.getSelectedEventOid())
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && !TextUtils.isEmpty(EventSetting.settingValueForName(BEACON_UUIDS));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any earlier scan is stopped first, so only one scan, for the current event, runs per
        // service.
        stopScan();
        // A null intent means a system restart; with no event, the checks below stop the service.
        Event event = intent == null ? null : (Event) intent.getParcelableExtra("event");
        CCLogger.log(TAG, "onStartCommand", intent == null ? "restart" : intent.getStringExtra("reason"));
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (!enabledForEvent(this, event) || adapter == null || !adapter.isEnabled()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        List<ScanFilter> filters = new ArrayList<>();
        // The setting is a comma list with optional spaces, so "A, B" gives two filters; an entry
        // that is not a UUID makes fromString throw.
        for (String uuid : EventSetting.settingValueForName(BEACON_UUIDS).split("\\s*,\\s*")) {
            UUID proximity = UUID.fromString(uuid);
            // Each filter matches manufacturer data that starts with 0x02 0x15 and the 16 UUID
            // bytes, leaving major and minor free.
            byte[] prefix = ByteBuffer.allocate(18).put((byte) 0x02).put((byte) 0x15)
                    .putLong(proximity.getMostSignificantBits()).putLong(proximity.getLeastSignificantBits()).array();
            filters.add(new ScanFilter.Builder().setManufacturerData(APPLE_COMPANY_ID, prefix).build());
        }
        try {
            scanner = adapter.getBluetoothLeScanner();
            scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build(), callback);
        } catch (SecurityException e) {
            CCLogger.warn(TAG, "onStartCommand", "No permission to scan for beacons");
            scanner = null;
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void stopScan() {
        if (scanner != null) {
            try {
                scanner.stopScan(callback);
            } catch (SecurityException e) {
                CCLogger.warn(TAG, "stopScan", "No permission to stop the scan");
            }
            scanner = null;
        }
    }

    @Override
    public void onDestroy() {
        stopScan();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

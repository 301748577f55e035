/*
 * Builds a two-button alert: the positive button launches the system's Bluetooth enable request,
 * and the negative one only dismisses the dialog.
 */
package com.pelnenix.bearing.beacons;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelnenix.bearing.R;

/**
 * Asks the user to turn Bluetooth on so that the event's beacons can be found.
 */
public class EnableBluetoothDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.beacons_enable_bluetooth_title)
                .setMessage(R.string.beacons_enable_bluetooth_message)
                .setPositiveButton(R.string.beacons_enable_bluetooth_turn_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer to the system prompt is not awaited here; a later
                        // BeaconMonitoringService start checks whether the adapter is on.
                        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                    }
                })
                .setNegativeButton(R.string.beacons_enable_bluetooth_not_now, null)
                .create();
    }
}

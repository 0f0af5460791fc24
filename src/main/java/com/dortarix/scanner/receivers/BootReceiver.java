/*
 * Logs the action of each broadcast it receives and does nothing else.
 */
package com.dortarix.scanner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only the action is logged; the context and any extras go unused.
        Timber.tag("BootReceiver").i("onReceive: %s", intent.getAction());
    }
}

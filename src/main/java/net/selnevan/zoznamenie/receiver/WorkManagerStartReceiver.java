/*
 * Schedules the periodic notification worker again whenever a broadcast reaches this receiver.
 */
package net.selnevan.zoznamenie.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WorkManagerStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PeriodicLoginWorker.schedule(context);
    }
}

/*
 * Holds a base receiver that collects its alarm actions into a filter for registration and turns
 * each broadcast it receives into one onAlarm call.
 */
package com.ucweb.union.base.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class AlarmTicker {

    /**
     * A receiver for the given alarm actions; each broadcast it receives calls onAlarm().
     */
    public static abstract class AbstractAlarmReceiver extends BroadcastReceiver {
        /**
         * Public so the caller can register the receiver for exactly these actions.
         */
        public final IntentFilter intentFilter = new IntentFilter();

        public AbstractAlarmReceiver(String... actions) {
            for (String action : actions) {
                intentFilter.addAction(action);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's action is not checked; only the filter decides which broadcasts arrive.
            onAlarm();
        }

        protected abstract void onAlarm();
    }
}

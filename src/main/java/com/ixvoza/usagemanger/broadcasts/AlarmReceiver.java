/*
 * Broadcast receiver whose onReceive returns without reading the context or intent.
 */
package com.ixvoza.usagemanger.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

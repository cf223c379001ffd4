package com.drarovo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarovo.activities.NoConnectionActivity;
import com.drarovo.utils.Util;

/**
 * Enabled by HomeActivity while it lives. On a connectivity change without a connection it
 * opens NoConnectionActivity; once the connection is back it sends that screen its FINISH extra.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent noConnection = new Intent(context, NoConnectionActivity.class);
        noConnection.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        noConnection.putExtra("FINISH", Util.hasNetworkConnection(context));
        context.startActivity(noConnection);
    }
}

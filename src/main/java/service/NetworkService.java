/*
 * Watches connectivity broadcasts for as long as the service exists, and shows a short toast on
 * each change from connected to not connected. It keeps the last known state in wasAvailable,
 * which onCreate sets before the receiver is registered. The receiver is unregistered in
 * onDestroy, so it lives exactly as long as the service.
 */
package service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.widget.Toast;

import com.handset.GPLabelPro.R;

import utils.NetworkUtils;

/**
 * Runs while the editor is open and tells the user when the network goes away, since the
 * cloud templates, uploads, speech input and text scanning need it.
 */
public class NetworkService extends Service {

    private boolean wasAvailable;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean available = NetworkUtils.isNetworkAvailable(context);
            // Only a change from connected to lost shows a toast. Repeated broadcasts while
            // offline stay silent, because wasAvailable is already false.
            if (wasAvailable && !available) {
                Toast.makeText(context, R.string.str_network_lost, Toast.LENGTH_SHORT).show();
            }
            wasAvailable = available;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        wasAvailable = NetworkUtils.isNetworkAvailable(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service if its process is killed; the watcher comes back
        // only when the service is started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }
}

// Stand-in for the NoInternetSnackbar of the Oops! No Internet library
// (org.imaginativeworld.oopsnointernet): from build() until destroy() it watches the connection
// (CONNECTIVITY_ACTION broadcasts and the default network callback) and, while
// ConnectivityManager.getActiveNetworkInfo() is null or not connected, shows a Snackbar in the
// given parent with the message and an action that opens the network settings (or only
// dismisses, with setShowActionToDismiss(true)).
package org.imaginativeworld.oopsnointernet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

public class NoInternetSnackbar {
    private final Activity activity;
    private final ViewGroup parent;
    private final boolean indefinite;
    private final String message;
    private final String actionText;
    private final boolean actionDismisses;
    private final ConnectivityManager connectivityManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Snackbar snackbar;
    private boolean destroyed;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectionChanged();
        }
    };

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            onConnectionChanged();
        }

        @Override
        public void onLost(Network network) {
            onConnectionChanged();
        }
    };

    private NoInternetSnackbar(Builder b) {
        activity = b.activity;
        parent = b.parent;
        indefinite = b.indefinite;
        message = b.message;
        actionText = b.actionText;
        actionDismisses = b.actionDismisses;
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
        update();
    }

    /** Stops watching the connection and dismisses the snackbar. */
    public void destroy() {
        destroyed = true;
        try {
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException ignored) {
        }
        hide();
    }

    private void onConnectionChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
    }

    private void update() {
        if (destroyed) return;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // This stub shows the same message whenever the device is offline, including in airplane
        // mode. The library's snackbar shows a separate airplane-mode message in that case, and
        // this Builder has no setter for one.
        if (info == null || !info.isConnected()) {
            show();
        } else {
            hide();
        }
    }

    private void show() {
        if (snackbar != null && snackbar.isShownOrQueued()) return;
        snackbar = Snackbar.make(parent, message != null ? message : "",
                indefinite ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
        snackbar.setAction(actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snackbar dismisses itself on an action click; the next offline check makes a new one.
                snackbar = null;
                if (!actionDismisses) {
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }
        });
        snackbar.show();
    }

    private void hide() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    public static class Builder {
        private final Activity activity;
        private final ViewGroup parent;
        private boolean indefinite;
        private String message;
        private String actionText;
        private boolean actionDismisses;

        public Builder(Activity activity, ViewGroup parent) {
            this.activity = activity;
            this.parent = parent;
        }

        public Builder setIndefinite(boolean indefinite) { this.indefinite = indefinite; return this; }
        public Builder setNoInternetConnectionMessage(String message) { this.message = message; return this; }
        public Builder setSnackbarActionText(String text) { this.actionText = text; return this; }
        public Builder setShowActionToDismiss(boolean dismiss) { this.actionDismisses = dismiss; return this; }

        /** Checks the connection now and starts watching it. */
        public NoInternetSnackbar build() {
            return new NoInternetSnackbar(this);
        }
    }
}

/*
 * Broadcast receiver that tells one static listener, on each broadcast, whether an active network
 * is connected or connecting; with no listener set, it does nothing.
 */
package com.nordavan.camera.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class ConnectivityReceiver : BroadcastReceiver() {

    interface ConnectivityListener {
        fun onConnectivityChanged(connected: Boolean)
    }

    companion object {

        /**
         * Kept in the companion, so all receiver instances share it until it is set to null.
         */
        private var listener: ConnectivityListener? = null

        fun setListener(listener: ConnectivityListener?) {
            this.listener = listener
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (listener != null) {
            listener!!.onConnectivityChanged(isConnected(context))
        }
    }

    private fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = manager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }
}

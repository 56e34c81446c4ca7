package com.zennetec.lowcalorierecipes.utils

import android.content.Context
import android.net.ConnectivityManager

object CheckInternetConnection {

    /**
     * True only when the device has an active network and it is connected.
     */
    fun isInternetConnectionAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}

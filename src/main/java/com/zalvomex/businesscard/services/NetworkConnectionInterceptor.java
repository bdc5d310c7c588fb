/*
 * An OkHttp interceptor that checks the device's active network before each request. With no
 * connection it throws NoConnectivityException; otherwise it passes a rebuilt copy of the request
 * on down the chain.
 */
package com.zalvomex.businesscard.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkConnectionInterceptor implements Interceptor {

    private Context mContext;

    NetworkConnectionInterceptor(Context context) {
        this.mContext = context;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // The check runs before chain.proceed, so an offline request never reaches the network.
        if (!isOnline()) {
            throw new NoConnectivityException();
        }

        Request.Builder builder = chain.request().newBuilder();
        return chain.proceed(builder.build());
    }

    private boolean isOnline() {
        boolean isOnline = false;
        ConnectivityManager conmgr =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // If the connectivity service is unavailable, the device counts as offline rather than
        // risking a null dereference.
        if (conmgr == null) return false;

        NetworkInfo netinfo = conmgr.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isConnected()) {
            isOnline = true;
        }
        return isOnline;
    }

    /**
     * Because it extends IOException, it fits the declared throws of intercept and reaches callers
     * as an ordinary I/O failure.
     */
    public class NoConnectivityException extends IOException {

        @Override
        public String getMessage() {
            return "Network Connection exception";
        }
    }
}

package com.evnetor.mobile.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the RequestService. The report server's base URL is read from the system property
 * KEY_SERVER when the helper is created; without it the server on this machine is used.
 */
public class RetrofitHelper {

    public static final String KEY_SERVER = "evnetor.server";

    private Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty(KEY_SERVER, "http://localhost:8080/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();

    public RequestService getService() {
        return retrofit.create(RequestService.class);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

/*
 * Declares the HTTP GET endpoints under pi_servlet as Retrofit methods. Each call sends its
 * arguments as query parameters and returns an RxJava Single, which emits either one parsed
 * response body or an error. getPI and getSamplePI both yield a PIResultModel. genPI yields a
 * hash. getPIImage hands back the raw body.
 */
package com.evnetor.mobile.network;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RequestService {

    /**
     * The hash is sent as a query parameter, and so is the locale text, under the key named in the
     * annotation.
     */
    @GET("pi_servlet/factor/get/v2")
    Single<PIResultModel> getPI(
        @Query("hash") String hash,
        @Query("local") String local
    );

    /**
     * The ResponseBody is not parsed. The subscriber has to read it and close it, as OkHttp
     * requires.
     */
    @GET("pi_servlet/image/get")
    Single<ResponseBody> getPIImage(
            @Query("hash") String hash
    );

    /**
     * Sends the coordinates together with the email and key values, and receives the available
     * flag.
     */
    @GET("pi_servlet/free/use")
    Single<FreeUseModel> checkFU(
        @Query("lat") double lat,
        @Query("lng") double lng,
        @Query("email") String email,
        @Query("free_key") String free_key
    );

    @GET("pi_servlet/factor/sample")
    Single<PIResultModel> getSamplePI(
        @Query("lat") double lat,
        @Query("lng") double lng,
        @Query("local") String local
    );

    /**
     * Sends coordinates, email, client and payment values, and receives a PIGenResultModel holding
     * a hash.
     */
    @GET("pi_servlet/factor/gen")
    Single<PIGenResultModel> genPI(
            @Query("lat") double lat,
            @Query("lng") double lng,
            @Query("email") String email,
            @Query("client") String client,
            @Query("pay_type") String pay_type,
            @Query("pay_code") String pay_code
    );

    /**
     * Takes no parameters and returns the available_report count.
     */
    @GET("pi_servlet/limit/get")
    Single<FreeUseLimit> getFreeLimit();
}

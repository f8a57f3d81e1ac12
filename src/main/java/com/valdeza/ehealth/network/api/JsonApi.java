/*
 * Posts params as JSON to sk/ plus the method name and returns the raw JSON reply.
 */
package com.valdeza.ehealth.network.api;

import com.google.gson.JsonElement;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface JsonApi {

    @POST("sk/{method}")
    Observable<JsonElement> post(@Path("method") String method,@Body Object params);

}

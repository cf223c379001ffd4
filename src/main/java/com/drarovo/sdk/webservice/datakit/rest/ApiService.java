/*
 * Declares generic Retrofit calls, one per HTTP verb plus multipart POST and PUT. Each takes the
 * target through @Url and its headers through @HeaderMap, so one interface serves every endpoint.
 * Bodies go out and come back as raw OkHttp bodies and are not parsed here.
 */
package com.drarovo.sdk.webservice.datakit.rest;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * The back end's calls; every URL is absolute.
 */
public interface ApiService {

    @GET
    Call<ResponseBody> get(@HeaderMap Map<String, String> headers, @Url String url);

    @POST
    Call<ResponseBody> post(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);

    @PUT
    Call<ResponseBody> put(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);

    @PATCH
    Call<ResponseBody> patch(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);

    @DELETE
    Call<ResponseBody> delete(@HeaderMap Map<String, String> headers, @Url String url);

    @HTTP(method = "DELETE", hasBody = true)
    Call<ResponseBody> deleteWithBody(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);

    /**
     * Each map entry becomes a form part named by its key, while each part in the list is added as
     * given, so it must already carry its own name and filename.
     */
    @Multipart
    @POST
    Call<ResponseBody> postMultipart(@HeaderMap Map<String, String> headers, @Url String url,
                                     @PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> files);

    @Multipart
    @PUT
    Call<ResponseBody> putMultipart(@HeaderMap Map<String, String> headers, @Url String url,
                                    @PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> files);
}

package com.drabevo.vsuite.android.core.api;

import android.preference.PreferenceManager;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.exception.ApiException;
import com.drabevo.vsuite.android.core.util.ResourceUtil;
import com.drabevo.vsuite.flow.util.Util;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends JSON requests to the backend at the api_base_url setting, through the flow's Jackson
 * mapper, which skips the fields the DTOs don't hold. A non-2xx answer becomes an
 * ApiException with the backend's description and errorDisplay; a transport failure is rethrown
 * unchecked.
 */
public class GenericApiImpl {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The stored api_base_url preference, else the resource default; it ends with a slash.
     */
    protected String getBaseUrl() {
        return PreferenceManager.getDefaultSharedPreferences(CoreApplication.context())
                .getString("api_base_url", ResourceUtil.getString(R.string.api_base_url));
    }

    /**
     * POSTs the request as JSON to &lt;api_base_url&gt;&lt;resource&gt; and returns the answered object.
     */
    public LinkedHashMap sendRequest(LinkedHashMap request, String resource) {
        Request httpRequest = new Request.Builder()
                .url(getBaseUrl() + resource)
                .post(RequestBody.create(JSON, Util.toJson(request)))
                .build();
        return execute(httpRequest, new TypeReference<LinkedHashMap>() {
        });
    }

    /**
     * Runs the call and reads the body as the given type, or as the error answer when the status
     * is not 2xx.
     */
    protected <T> T execute(Request request, TypeReference<T> type) {
        try (Response response = client.newCall(request).execute()) {
            String body = response.body().string();
            if (!response.isSuccessful()) {
                Map error = Util.getJacksonObjectMapper().readValue(body, Map.class);
                throw new ApiException((String) error.get("description"), (String) error.get("errorDisplay"));
            }
            return Util.getJacksonObjectMapper().readValue(body, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Checks every call through an OkHttp client and, when the server answers 403, renews the stored
 * account's access token and retries the request once. The refresh posts the saved refresh token
 * along with the current bearer token. It copies any returned token, refresh token and expiry into
 * the account and saves it through AccountUtils, so later requests read the new values. A failed
 * refresh, or an account lacking either token, leaves the 403 as the result.
 */
package com.pelvotix.eddmapspro.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.JsonUtil;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpInterceptor implements Interceptor {

    /**
     * Media type of the JSON body sent to the refresh endpoint.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Used to load and save the account and to build the User-Agent header.
     */
    private Context context;

    public HttpInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        Log.e("code", response.code() + "");

        // On 403, refresh the access token and retry the original request once
        if(response.code() == 403){
            // Each client has its own interceptor, so the refresh runs one at a time across all.
            synchronized (HttpInterceptor.class) {
                Account user = AccountUtils.getUser(context);
                if (user != null && !TextUtils.isEmpty(user.token) && !TextUtils.isEmpty(user.refreshToken)) {
                    // The body has a single field, refreshtoken, holding the stored refresh token.
                    JsonObject payload = new JsonObject();
                    payload.addProperty("refreshtoken", user.refreshToken);
                    String string = payload.toString();
                    RequestBody body = RequestBody.create(JSON, string);

                    Request refresh = new Request.Builder()
                            .url("https://api.service.example/v2/refreshtoken")
                            .addHeader("User-Agent", AppUtils.userAgent(context))
                            .addHeader("Authorization", "Bearer " + user.token)
                            .post(body)
                            .build();
                    // The refresh request goes to the rest of the chain, not back into this
                    // interceptor, so a 403 here starts no second refresh. The 403 is closed
                    // first: OkHttp makes no further request while a response is still open.
                    Response original = response.newBuilder().body(response.peekBody(Long.MAX_VALUE)).build();
                    response.close();
                    // The copy holds the whole body in memory, so the 403 can still be returned
                    // with its body if the refresh fails.
                    response = original;
                    Response refreshResponse = chain.proceed(refresh);
                    if (refreshResponse.isSuccessful()) {
                        JsonObject json = JsonUtil.fromJson(refreshResponse.body().string(), JsonObject.class);
                        // Only keys present in the reply are copied; any missing one keeps its old
                        // value.
                        if (json.has("token"))
                            user.token = json.get("token").getAsString();

                        if (json.has("refreshtoken"))
                            user.refreshToken = json.get("refreshtoken").getAsString();

                        if (json.has("expires"))
                            user.expiryDate = json.get("expires").getAsString();

                        AccountUtils.setUser(context, user);

                        // Removing first leaves a single Authorization header. This retry also
                        // goes down the chain, so a second 403 is returned without another
                        // refresh.
                        response = chain.proceed(request.newBuilder()
                                .removeHeader("Authorization")
                                .addHeader("Authorization", "Bearer " + user.token)
                                .build());

                    } else {
                        // On success, string() has already read and closed the body; here it must
                        // be closed explicitly.
                        refreshResponse.close();
                    }
                }
            }
        }

        return response;
    }
}

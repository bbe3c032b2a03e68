package net.selnevan.zoznamenie.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selnevan.zoznamenie.SelnevanApplication;
import net.selnevan.zoznamenie.context.DataContext;
import net.selnevan.zoznamenie.network.representation.LoginResponse;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One HTTP client for the whole app. Its cookie jar keeps the site's session cookie (set by the
 * login reply) in memory, per host and port, and sends it with every later call.
 */
public class NetworkUtils {

    // "host:port" -> cookie name -> cookie
    private static final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> received) {
                    synchronized (cookies) {
                        Map<String, Cookie> hostCookies = cookies.get(url.host() + ":" + url.port());
                        if (hostCookies == null) {
                            hostCookies = new HashMap<>();
                            cookies.put(url.host() + ":" + url.port(), hostCookies);
                        }
                        for (Cookie cookie : received) {
                            hostCookies.put(cookie.name(), cookie);
                        }
                    }
                }

                /**
                 * A cookie the server expired (e.g. on logout) is no longer sent.
                 */
                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> result = new ArrayList<>();
                    synchronized (cookies) {
                        Map<String, Cookie> hostCookies = cookies.get(url.host() + ":" + url.port());
                        if (hostCookies != null) {
                            for (Cookie cookie : hostCookies.values()) {
                                if (cookie.expiresAt() > System.currentTimeMillis()) {
                                    result.add(cookie);
                                }
                            }
                        }
                    }
                    return result;
                }
            })
            .build();

    private static Retrofit retrofit;

    /**
     * WEB_URL is read on every call and the Retrofit instance rebuilt when it changed. Callbacks
     * are posted to the main looper (Retrofit picks that itself only on Dalvik).
     */
    public static synchronized SelnevanApiInterface getApiService(Context context) {
        if (retrofit == null || !retrofit.baseUrl().equals(HttpUrl.get(SelnevanApplication.WEB_URL))) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(SelnevanApplication.WEB_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit.create(SelnevanApiInterface.class);
    }

    /**
     * Ends the session on the server, goes offline in Firebase and forgets the logged-in flag and
     * the password, so the background job cannot log in again.
     */
    public static void doLogout(Context context) {
        getApiService(context).logout().enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
            }
        });
        SelnevanFirebaseUtils.closeFirebase(context);
        DataContext.setLoggedIn(context, false);
        DataContext.setPassword(context, null);
    }
}

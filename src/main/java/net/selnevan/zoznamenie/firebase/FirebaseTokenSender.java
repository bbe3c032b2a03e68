/*
 * Fetches this device's messaging token from Firebase and, when it arrives, posts it to the site
 * through the API service. Both steps run asynchronously, so the method returns before anything is
 * sent.
 */
package net.selnevan.zoznamenie.firebase;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.representation.BasicResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends this device's messaging token to the site, which pushes notifications to it.
 */
public class FirebaseTokenSender {

    /**
     * A failed token request sends nothing; the next login tries again.
     */
    public static void sendFreshToken(final Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A null result is treated like a failed task, so pushToken never gets a null
                // token.
                if (!task.isSuccessful() || task.getResult() == null) {
                    return;
                }
                // Both callbacks are empty, so the site's reply and any network failure are
                // ignored and nothing here retries.
                NetworkUtils.getApiService(context).pushToken(task.getResult()).enqueue(new Callback<BasicResponse>() {
                    @Override
                    public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {
                    }
                });
            }
        });
    }
}

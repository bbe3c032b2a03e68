/*
 * Checks the server's notification summary in the background every four hours through WorkManager,
 * and logs in again with stored credentials when the server reports the session as logged out.
 * schedule enqueues one unique periodic request, and each run of doWork calls doGetNotifications.
 * That method skips the check at night or within 30 minutes of the last one, then sends an
 * asynchronous summary request. A logged-out reply leads to doLogin and a fresh token send. The
 * last-check time in DataContext, kept in epoch seconds, is the shared state: the throttle reads
 * it, and only a logged-in summary or a successful login writes it.
 */
package net.selnevan.zoznamenie.receiver;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import net.selnevan.zoznamenie.constants.Constants;
import net.selnevan.zoznamenie.context.DataContext;
import net.selnevan.zoznamenie.firebase.FirebaseTokenSender;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.NotificationManagerUtils;
import net.selnevan.zoznamenie.network.representation.LoginResponse;
import net.selnevan.zoznamenie.network.representation.NotificationSummaryResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PeriodicLoginWorker extends Worker {

    public PeriodicLoginWorker(
            @NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The call is only enqueued, so success is reported before any response arrives, and
        // WorkManager never sees a network failure.
        doGetNotifications(getApplicationContext());
        return Result.success();
    }

    /**
     * The unique name with the UPDATE policy keeps one periodic job under that name, so repeated
     * calls do not stack extra workers.
     */
    public static void schedule(Context context) {
        // A run waits until a network connection exists and the battery is not low.
        final Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build();

        final PeriodicWorkRequest periodicWorkRequest =
                new PeriodicWorkRequest.Builder(PeriodicLoginWorker.class, 4, TimeUnit.HOURS)
                        .setConstraints(constraints)
                        .build();

        // If WorkManager is not initialized yet, nothing is scheduled on this call.
        if (WorkManager.isInitialized()) {
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    "PeriodicLoginWorkerId",
                    ExistingPeriodicWorkPolicy.UPDATE,
                    periodicWorkRequest);
        }
    }

    /**
     * Hours 23 and 0 to 5 count as night: 22:59 gives 22 and false, 23:00 gives true, and 06:00
     * gives false.
     */
    public static boolean isNight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return (hour < 6 || hour > 22);
    }

    public static void doGetNotifications(Context context) {

        if (isNight()) {
            return;
        }

        // 60 * 30 is 1800 seconds. For example, a last check at 1000 and a current time of 2500
        // gives 1500, which is under 1800, so the method returns.
        if ((System.currentTimeMillis() / 1000) - DataContext.getLastNotificationCheck(context) < 60 * 30) {
            return;
        }

        NetworkUtils.getApiService(context).getNotificationsSummary("json").enqueue(new Callback<NotificationSummaryResponse>() {

            @Override
            public void onResponse(Call<NotificationSummaryResponse> call, Response<NotificationSummaryResponse> response) {

                if (response.isSuccessful()) {

                    // Only an explicit FALSE triggers a re-login. A null value falls into the else
                    // branch and counts as a completed check.
                    if (Boolean.FALSE.equals(response.body().getLogged())) {
                        doLogin(context);
                        // The token send starts as soon as the login request is enqueued, not
                        // after the login succeeds.
                        FirebaseTokenSender.sendFreshToken(context);
                    } else {
                        DataContext.setLastNotificationCheck(context, System.currentTimeMillis() / 1000);
                        NotificationManagerUtils.updateNotificationManager(context, response.body().getLast_incoming_event_date());
                    }
                }
            }

            // On failure the last-check time stays unchanged, so the next run is not held back by
            // the 30-minute throttle.
            @Override
            public void onFailure(Call<NotificationSummaryResponse> call, Throwable t) {

            }
        });
    }

    public static void doLogin(Context context) {

        String username = DataContext.getUsername(context);
        String password = DataContext.getPassword(context);

        // Without both stored credentials the login is skipped quietly.
        if (username == null || password == null) {
            return;
        }

        NetworkUtils.getApiService(context.getApplicationContext())
                .loginUser(username, password, Constants.STOKEN, "androidcron", "json")
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {

                        // A login counts only with an HTTP success, no failed value and a person
                        // in the body. It then records the check time, just as a logged-in summary
                        // does.
                        if (response.isSuccessful() && response.body().getFailed() == null && response.body().getPerson() != null) {
                            DataContext.setLastNotificationCheck(context, System.currentTimeMillis() / 1000);
                            Long lastIncomingEventDate = response.body().getLast_incoming_event_date();
                            NotificationManagerUtils.updateNotificationManager(context, lastIncomingEventDate);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {

                    }
                });
    }
}

/*
 * Shows the main menu screen, switching between a logged-out set of buttons and a logged-in set
 * based on the server's dashboard reply. On each resume, if the stored session says the user is
 * logged in, it fetches the dashboard, stores the user data it returns and reveals the member
 * buttons. Revealing them also runs ad consent, the update or rating banner and the ad setup. Two
 * option dialogs are built in onCreate and reused by click handlers. A MessagesUnreadManager,
 * started and stopped with the activity, keeps the unread chats badge current.
 */
package net.selnevan.zoznamenie.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.selnevan.zoznamenie.BuildConfig;
import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.context.DataContext;
import net.selnevan.zoznamenie.firebase.MessagesUnreadManager;
import net.selnevan.zoznamenie.gui.ArrayAdapterWithIcon;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.NotificationManagerUtils;
import net.selnevan.zoznamenie.network.SelnevanFirebaseUtils;
import net.selnevan.zoznamenie.network.representation.DashboardResponse;
import net.selnevan.zoznamenie.receiver.PeriodicLoginWorker;
import net.selnevan.zoznamenie.utils.SelnevanAdmob;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends BaseActivity {

    /**
     * Guards MobileAds.initialize so it runs at most once per activity instance, even though the
     * consent path and the already-consented path can both reach initializeMobileAdsSdk.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    MessagesUnreadManager messagesUnreadManager;

    AlertDialog userDialog = null;

    AlertDialog accountDialog = null;

    /**
     * Area id from the last dashboard reply; it stays null until a logged-in reply arrives and is
     * passed as the "area" extra to the online list.
     */
    Long area = null;

    /**
     * Mirrors whether the member buttons are shown; written only by setUserButtonsVisiblity and
     * read by the banner and ad logic.
     */
    boolean logged = false;

    /**
     * Version code sent by the server; initUpdateBanner shows the update banner when it is greater
     * than this build's code.
     */
    Long android_update_version_code;

    /**
     * Verification flag from the dashboard reply, null before the first reply; it decides the flag
     * on the email entry of the user options dialog.
     */
    Boolean verified;

    /**
     * Counts resumes of this instance; the rating prompt needs at least 3.
     */
    int runCount = 0;

    /**
     * 31 days in milliseconds, 2,678,400,000, which needs the 1000L long literal because it
     * exceeds int range.
     */
    final static long ONE_MONTH = 1000L*60*60*24*31;

    /**
     * Once set, later rating checks skip the one-month wait since the last recorded rating date.
     */
    boolean showRate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both dialogs are built before anything else because onPause dismisses them
        // unconditionally and needs them to exist. Passing null marks the email entry as not
        // verified until the server says otherwise.
        createUserOptionsDialog(null);
        createAccountDialog();
        setContentView(R.layout.dashboard_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setIcon(R.drawable.selnevan);

        // Scheduling the periodic login work runs on a background thread instead of the UI thread.
        AsyncTask.execute(() -> {
            PeriodicLoginWorker.schedule(getApplicationContext());
        });

        findViewById(R.id.dashboard_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.dashboard_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), LanguageActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.dashboard_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ContactsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.dashboard_messages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ConversationListActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.dashboard_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), QuickSearchActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.dashboard_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is rebuilt on every click so the email entry reflects the latest
                // verified value from the dashboard reply.
                createUserOptionsDialog(verified);
                userDialog.show();
            }
        });

        findViewById(R.id.dashboard_topsearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), TopSearchActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.dashboard_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), OnlineListActivity.class);
                // area may still be null here if no dashboard reply has arrived yet.
                intent.putExtra("area", area);
                startActivity(intent);
            }
        });

        // The screen starts in the logged-out layout until doGetNotifications gets a reply that
        // shows the user is logged in.
        setUserButtonsVisiblity(View.GONE);

        messagesUnreadManager = new MessagesUnreadManager(getApplicationContext(), new MessagesUnreadManager.MessagesUnreadListener() {
            @Override
            public void onChange() {
                // Called by the manager on any change; the badge shows the number of distinct chat
                // users with unread messages.
                updateUnreadChatsAlert(messagesUnreadManager.getUnreadChatUserIds().size());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both dialogs are closed when the activity loses focus, so they are not open when it
        // comes back.
        userDialog.dismiss();
        accountDialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        messagesUnreadManager.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        messagesUnreadManager.onStart();
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller sees false and continues.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // The completion callback is empty, so nothing waits on initialization finishing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Initializes the ads SDK only once consent allows ad requests. If it already does,
     * initialization happens at once. Otherwise consent info is refreshed, the form is shown if
     * the platform requires it, and canRequestAds is checked again after the form closes. A failed
     * refresh is only logged, and ads stay uninitialized for this call.
     */
    void showAdsConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        if (!consentInformation.canRequestAds()) {
            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    (ConsentInformation.OnConsentInfoUpdateSuccessListener) () -> {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                this,
                                (ConsentForm.OnConsentFormDismissedListener) loadAndShowError -> {
                                    // An error here is only logged. Initialization still happens
                                    // if consent from earlier allows ad requests.
                                    if (loadAndShowError != null) {
                                        // Consent gathering failed.
                                        Log.w("tel", String.format("%s: %s",
                                                loadAndShowError.getErrorCode(),
                                                loadAndShowError.getMessage()));
                                    }

                                    // Consent has been gathered.
                                    if (consentInformation.canRequestAds()) {
                                        initializeMobileAdsSdk();
                                    }
                                });
                    },
                    (ConsentInformation.OnConsentInfoUpdateFailureListener) requestConsentError -> {
                        // Consent gathering failed.
                        Log.w("tel", String.format("%s: %s",
                                requestConsentError.getErrorCode(),
                                requestConsentError.getMessage()));
                    });
        } else {
            // Consent has been gathered.
            initializeMobileAdsSdk();
        }
    }

    /**
     * Builds the six-entry user menu from three parallel lists that must keep the same length and
     * order, because the click handler maps positions to actions. Only the email entry gets a
     * non-null flag: true when verified is null or false, false only when verified is TRUE.
     */
    void createUserOptionsDialog(Boolean verified) {

        List<CharSequence> items = new ArrayList();
        items.add(getResources().getText(R.string.label_my_profile));
        items.add(getResources().getText(R.string.label_user_search));
        items.add(getResources().getText(R.string.label_census));
        items.add(getResources().getText(R.string.label_email));
        items.add(getResources().getText(R.string.label_user_account_settings));
        items.add(getResources().getText(R.string.label_logout));

        List<Integer> icons = new ArrayList();
        icons.add(R.drawable.fa_id_card);
        icons.add(R.drawable.fa_sliders);
        icons.add(R.drawable.fa_list_alt);
        icons.add(R.drawable.fa_at);
        icons.add(R.drawable.fa_user);
        icons.add(R.drawable.fa_logout);

        List<Boolean> logo = new ArrayList();
        logo.add(null);
        logo.add(null);
        logo.add(null);
        logo.add(!Boolean.TRUE.equals(verified));
        logo.add(null);
        logo.add(null);

        ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(this,
                items,
                icons,
                logo);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        userDialog = builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which is the position in items: 0 profile, 1 user search, 2 census, 3 email, 4
                // account settings, 5 logout.
                if (which == 0) {
                    Intent intent = new Intent(getBaseContext(), UserTabsActivity.class);
                    startActivity(intent);
                } else if (which == 1) {
                    Intent intent = new Intent(getBaseContext(), UserSearchActivity.class);
                    startActivity(intent);
                } else if (which == 2) {
                    Intent intent = new Intent(getBaseContext(), CensusActivity.class);
                    startActivity(intent);
                } else if (which == 3) {
                    Intent intent = new Intent(getBaseContext(), EmailActivity.class);
                    startActivity(intent);
                } else if (which == 4) {
                    // Account settings replaces this dialog with the second dialog instead of
                    // opening an activity.
                    userDialog.dismiss();
                    accountDialog.show();
                } else if (which == 5) {
                    // Logging out switches to the logged-out layout first, which also sets logged
                    // to false. It then performs the logout and clears any shown notifications.
                    setUserButtonsVisiblity(View.GONE);
                    NetworkUtils.doLogout(getApplicationContext());
                    NotificationManagerUtils.cancelAllNotifications(getApplicationContext());
                }
            }
        }).create();
    }

    /**
     * Builds the three-entry account menu (privacy, language, delete account), with all flags
     * false; positions map to the activities in the same order.
     */
    void createAccountDialog() {

        List<CharSequence> items = new ArrayList();
        items.add(getResources().getText(R.string.label_privacy));
        items.add(getResources().getText(R.string.label_language));
        items.add(getResources().getText(R.string.label_delete_user));

        List<Integer> icons = new ArrayList();
        icons.add(R.drawable.fa_shield);
        icons.add(R.drawable.fa_language);
        icons.add(R.drawable.fa_user_times);

        List<Boolean> logo = new ArrayList();
        logo.add(false);
        logo.add(false);
        logo.add(false);

        ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(this,
                items,
                icons,
                logo);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        accountDialog = builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    Intent intent = new Intent(getBaseContext(), UserPrivacyActivity.class);
                    startActivity(intent);
                } else if (which == 1) {
                    Intent intent = new Intent(getBaseContext(), LanguageActivity.class);
                    startActivity(intent);
                } else if (which == 2) {
                    Intent intent = new Intent(getBaseContext(), DeleteAccountActivity.class);
                    startActivity(intent);
                }
            }
        }).create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each resume counts toward the rating threshold. Only a stored logged-in state triggers the
     * dashboard request and the unread badge refresh. The username label keeps its old text when
     * no name is stored.
     */
    @Override
    public void onResume() {
        super.onResume();
        runCount++;
        if (Boolean.TRUE == DataContext.getLoggedIn(getApplicationContext())) {
            doGetNotifications();
            // The manager is checked for null before use, even though onCreate always creates it
            // before the first resume.
            if (messagesUnreadManager != null) {
                updateUnreadChatsAlert(messagesUnreadManager.getUnreadChatUserIds().size());
            }
        }
        String userName = DataContext.getUsername(getApplicationContext());
        if (userName != null) {
            ((TextView) findViewById(R.id.my_username)).setText(userName);
        }
    }

    /**
     * Login and language buttons are always the opposite of the member buttons. Passing VISIBLE
     * sets logged and runs consent and banner or ad setup. This happens on every successful
     * logged-in dashboard reply, so it can run many times per instance.
     */
    public void setUserButtonsVisiblity(int visiblity) {
        if (visiblity == View.VISIBLE) {
            findViewById(R.id.dashboard_login).setVisibility(View.GONE);
            findViewById(R.id.dashboard_language).setVisibility(View.GONE);
        } else {
            findViewById(R.id.dashboard_login).setVisibility(View.VISIBLE);
            findViewById(R.id.dashboard_language).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.dashboard_messages).setVisibility(visiblity);
        findViewById(R.id.dashboard_search).setVisibility(visiblity);
        findViewById(R.id.dashboard_contacts).setVisibility(visiblity);
        findViewById(R.id.dashboard_profile).setVisibility(visiblity);
        findViewById(R.id.dashboard_topsearch).setVisibility(visiblity);
        findViewById(R.id.dashboard_online).setVisibility(visiblity);
        logged = visiblity == View.VISIBLE;
        if (logged) {
            showAdsConsent();
            initAdds();
        }
    }

    /**
     * Requests the dashboard and applies it. A reply with logged FALSE, a non-success status, or a
     * transport failure all switch to the logged-out layout. Any other successful reply, including
     * one where logged is null, stores the user data and shows the member layout.
     */
    public void doGetNotifications() {
        ((TextView) findViewById(R.id.error_message)).setVisibility(View.GONE);
        NetworkUtils.getApiService(getApplicationContext()).getDashboard("json", true).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                if (response.isSuccessful()) {
                    if (Boolean.FALSE.equals(response.body().getLogged())) {
                        setUserButtonsVisiblity(View.GONE);
                        return;
                    }
                    // These fields are stored before setUserButtonsVisiblity(VISIBLE) because that
                    // call runs initAdds, which reads android_update_version_code.
                    DataContext.setUserId(getApplicationContext(), response.body().getId().toString());
                    DataContext.setSex0(getApplicationContext(), response.body().getSex0());
                    DataContext.setSex1(getApplicationContext(), response.body().getSex1());
                    DataContext.setSms_code(getApplicationContext(), response.body().getSms_code());
                    android_update_version_code = response.body().getAndroid_update_version_code();
                    area = response.body().getArea();
                    verified = response.body().getVerified();
                    if (response.body().getToken() != null) {
                        // Firebase is set up only when the reply carries a token.
                        SelnevanFirebaseUtils.initFirebase(response.body().getToken(),
                                response.body().getId().toString(),
                                response.body().getUsername(),
                                response.body().getSex0(),
                                response.body().getArea(),
                                response.body().getAge(),
                                getApplicationContext());
                    }
                    setUserButtonsVisiblity(View.VISIBLE);
                    // Notifications are cleared every time the dashboard confirms a logged-in
                    // user.
                    NotificationManagerUtils.cancelAllNotifications(getApplicationContext());
                    // The badge is shown only for a count above zero. For example, 4 shows "4",
                    // while null or 0 hides it. The appeals badge below follows the same rule.
                    if (response.body().getInbox_unread_count() != null && response.body().getInbox_unread_count() > 0) {
                        ((TextView) findViewById(R.id.messages_number_text)).setText(response.body().getInbox_unread_count().toString());
                        findViewById(R.id.messages_number_text).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.messages_number_text).setVisibility(View.GONE);
                    }
                    if (response.body().getAppeals_received_count() != null && response.body().getAppeals_received_count() > 0) {
                        ((TextView) findViewById(R.id.appeals_received_count)).setText(response.body().getAppeals_received_count().toString());
                        findViewById(R.id.appeals_received_count).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.appeals_received_count).setVisibility(View.GONE);
                    }
                } else {
                    // A non-success HTTP status only shows a toast. The inline error text stays
                    // hidden, unlike onFailure, which also shows it.
                    setUserButtonsVisiblity(View.GONE);
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                setUserButtonsVisiblity(View.GONE);
                ((TextView) findViewById(R.id.error_message)).setText(getResources().getText(R.string.message_network_failed));
                ((TextView) findViewById(R.id.error_message)).setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the count when positive, for example 3 shows "3", and hides the badge for zero.
     */
    private void updateUnreadChatsAlert(int unreadChats){
        if(unreadChats>0) {
            ((TextView) findViewById(R.id.chats_number_text)).setText(""+unreadChats);
            findViewById(R.id.chats_number_text).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.chats_number_text).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when more than numberOfDays have passed since the stored install date. A stored
     * 0 means no date yet: the current time is saved and the result is false. The int product
     * 86,400,000 is widened to long by numberOfDays, so 14 days compares against 1,209,600,000 ms.
     */
    private boolean installedBeforeDays(long numberOfDays) {
        Long installedTime = DataContext.getInstallDate(this);
        if(installedTime.equals(Long.valueOf(0))) {
            installedTime = new Date().getTime();
            DataContext.setInstallDate(this, installedTime);
        }
        if (new Date().getTime()-installedTime > (1000 * 60 * 60 * 24 * numberOfDays)) {
            return true;
        }
        return false;
    }

    /**
     * The update banner is hidden first and then has priority. The rating prompt is tried only
     * when no update is shown. The last setupAdmob argument is true only when neither applies and
     * the user is logged in.
     */
    private void initAdds() {
        findViewById(R.id.update_banner).setVisibility(View.GONE);
        boolean isRated = initUpdateBanner();
        if (!isRated) {
            isRated = initRatingBanner();
        }
        SelnevanAdmob.setupAdmob(this, this, (FrameLayout) findViewById(R.id.ad_view_container), !isRated && logged);
    }

    /**
     * No version from the server means no banner. For example, a build code of 40 and a server
     * code of 42 shows it.
     */
    private boolean initUpdateBanner() {
        if (android_update_version_code == null) {
            return false;
        }
        // The banner is shown only when the server's version code is greater than this build's.
        if (BuildConfig.VERSION_CODE < android_update_version_code) {
            findViewById(R.id.update_banner).setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    private boolean initRatingBanner() {
        // This call also records the install date on first run, so the later check below normally
        // reads a stored value.
        if (!installedBeforeDays(14)) {
            return false;
        }
        if (!logged) {
            return false;
        }
        // runCount counts resumes of this instance only and resets when the activity is recreated.
        if (runCount < 3) {
            return false;
        }
        Long installedTime = DataContext.getInstallDate(this);
        if(installedTime.equals(Long.valueOf(0))) {
            installedTime = new Date().getTime();
            DataContext.setInstallDate(this, installedTime);
        }
        // installed more than 14 days ago
        if (new Date().getTime() - installedTime > 1000L * 60 * 60 * 24 * 14) {
            // Shows the review flow when it was already triggered in this instance, or when more
            // than ONE_MONTH has passed since the stored rating date.
            if (showRate || (new Date().getTime() - DataContext.getRatingDate(this) > ONE_MONTH)) {
                showRate = true;
                showRateApp();
                return true;
            }
        }
        return false;
    }

    /**
     * Starts an immediate in-app update with request code 1, but only when the store reports an
     * update available. A failure to launch the flow is only printed.
     */
    public void onUpdateClick(View view) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                                    this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests review info and launches the review flow only if that request succeeds. The rating
     * date is stored when the flow completes, whatever its outcome, which restarts the one-month
     * wait in initRatingBanner. A failed request stores nothing.
     */
    public void showRateApp() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(DashboardActivity.this, reviewInfo)
                .addOnCompleteListener(flowTask -> {
                    DataContext.setRatingDate(this, new Date().getTime());
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            }
        });
    }

}

package net.selnevan.zoznamenie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.selnevan.zoznamenie.constants.Constants;
import net.selnevan.zoznamenie.constants.UserConstants;
import net.selnevan.zoznamenie.context.DataContext;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.representation.LoginResponse;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.Member;
import stubserver.StubServer;

/** Runs the replacement server once per sandbox and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected static StubServer server;
    private static final AtomicInteger names = new AtomicInteger();
    protected Context context;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        SelnevanApplication.WEB_URL = server.url();
        context = RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds (replies arrive on the main thread). */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Lets the main looper run for half a second, for replies that must not change anything. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** As a person's fling ends with the last row of the list in view. */
    protected static void scrollListToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    protected static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The key of a spinner's chosen item (UserConstants' choice lists). */
    protected static long key(Activity screen, int id) {
        return UserConstants.getSelectedKey((Spinner) screen.findViewById(id));
    }

    protected static void choose(Activity screen, int id, long key) {
        Spinner spinner = screen.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            spinner.setSelection(i);
            if (key(screen, id) == key) {
                return;
            }
        }
        fail("no key " + key);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A fresh member of the replacement server (woman in Bratislava, 30, seeking men). */
    protected Member newMember() {
        return server.addMember("clen" + names.incrementAndGet() + System.nanoTime() % 100000, "heslo123", 2, 1, 1, 30);
    }

    /** Logs in as LoginActivity does: the session cookie and the stored state. */
    protected void logIn(Member member) throws Exception {
        LoginResponse reply = NetworkUtils.getApiService(context)
                .loginUser(member.username, member.password, Constants.STOKEN, "user", "json").execute().body();
        DataContext.setUserId(context, reply.getPerson().getId());
        DataContext.setSex0(context, reply.getPerson().getSex0());
        DataContext.setSex1(context, reply.getPerson().getSex1());
        DataContext.setUsername(context, member.username);
        DataContext.setPassword(context, member.password);
        DataContext.setLoggedIn(context, true);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The texts that a person sees on the screen, in order. */
    public static void visibleTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

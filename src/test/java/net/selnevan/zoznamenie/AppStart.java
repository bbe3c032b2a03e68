package net.selnevan.zoznamenie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import net.selnevan.zoznamenie.activity.DashboardActivity;
import net.selnevan.zoznamenie.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;

/**
 * The program's start: runs the replacement server, opens the launcher screen under Robolectric
 * and prints what it shows; with a name and a password (arguments, or -Dname= -Dpassword=) it logs
 * in through the login screen first.
 */
public class AppStart extends ScreenTestBase {
    public static void main(String[] args) {
        // spinners report a selection after layout, as on a device (as the tests run)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        if (args.length == 2) {
            // the test below runs in Robolectric's own class loader: hand the login on as properties
            System.setProperty("name", args[0]);
            System.setProperty("password", args[1]);
        }
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Activity screen = open(DashboardActivity.class);
        if (System.getProperty("name") != null) {
            screen.findViewById(R.id.dashboard_login).performClick();
            LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(screen).getNextStartedActivity()).setup().get();
            ((TextView) loginScreen.findViewById(R.id.input_username)).setText(System.getProperty("name"));
            ((TextView) loginScreen.findViewById(R.id.input_password)).setText(System.getProperty("password", ""));
            loginScreen.findViewById(R.id.button_login).performClick();
            waitUntil(() -> loginScreen.isFinishing() || lastToast() != null);
            if (lastToast() != null) {
                System.out.println("toast: " + lastToast());
            }
            screen = open(DashboardActivity.class);
            final Activity dashboard = screen;
            waitUntil(() -> dashboard.findViewById(R.id.dashboard_messages).isShown()
                    || dashboard.findViewById(R.id.error_message).isShown());
        }
        StringBuilder texts = new StringBuilder("== " + screen.getTitle() + " ==\n");
        visibleTexts(screen.getWindow().getDecorView(), texts);
        System.out.print(texts);
    }
}

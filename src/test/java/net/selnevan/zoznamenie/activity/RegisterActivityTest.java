/*
 * Drives the registration screens against the server: Register1 takes sex, area and age, Register4
 * name, password and email, Register5 asks a puzzle whose answer the server hands the test, and
 * Register6 sends an SMS and checks its code before EditUserActivity opens. Each step finishes
 * itself and starts the next, which next() follows by reading the started intent from the
 * Robolectric shadow. Some tests enter at Register5 or Register6 with an intent carrying the
 * earlier steps' extras, or get the puzzle token from the register4 API call, to check one step
 * alone.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.constants.Constants;
import net.selnevan.zoznamenie.constants.UserConstants;
import net.selnevan.zoznamenie.context.DataContext;
import net.selnevan.zoznamenie.network.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.Member;

public class RegisterActivityTest extends ScreenTestBase {

    @Before
    public void signPackage() {
        // Robolectric gives the package no signing certificate; Register6 hashes the first one.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("0123abcd")};
    }

    /**
     * Waits until the current step finishes, asserts that the intent it started names the expected
     * class, and opens that screen with the same intent so the extras carried between steps reach
     * it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        waitUntil(from::isFinishing);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String freshName() {
        // Clock digits keep names apart between tests.
        return "nova" + System.nanoTime() % 10000000;
    }

    /** Types a new phone number and sends it; returns it as the server keys it. */
    private static String sendSms(Register6Activity screen, String phone) {
        type(screen, R.id.phone_number, phone);
        screen.findViewById(R.id.button_send_sms).performClick();
        // Done when the progress bar is hidden and the send button has gone, so a finished request
        // is awaited rather than one still running.
        waitUntil(() -> !shown(screen, R.id.progress_bar) && !shown(screen, R.id.button_send_sms));
        return phone;
    }

    private static String freshPhone() {
        // Pads to eight digits: a clock value ending in 00012345 gives "+421900012345".
        return "+4219" + String.format("%08d", System.nanoTime() % 100000000);
    }

    /** The phone step, after the puzzle of that token (if any) was solved. */
    private Register6Activity phoneStep(String name, String poetToken) {
        // The extras match what the earlier steps pass on; poet_answer is the server's answer for
        // that token.
        Intent intent = new Intent(context, Register6Activity.class).putExtra("username", name).putExtra("password", "tajne1")
                .putExtra("sex0", 2L).putExtra("sex1", 1L).putExtra("area", 1L).putExtra("age", 25L)
                .putExtra("poet_token", poetToken).putExtra("poet_answer", server.poetAnswer(poetToken));
        return open(Register6Activity.class, intent);
    }

    @Test
    public void registersThroughPuzzleAndSmsAndOpensProfileEditing() {
        String name = freshName();
        Register1Activity step1 = open(Register1Activity.class);
        ((Spinner) step1.findViewById(R.id.spinner_sex0)).setSelection(0);
        ((Spinner) step1.findViewById(R.id.spinner_sex1)).setSelection(1);
        ((Spinner) step1.findViewById(R.id.spinner_area)).setSelection(2);
        ((Spinner) step1.findViewById(R.id.spinner_age)).setSelection(13);
        step1.findViewById(R.id.button_continue).performClick();

        Register4Activity step4 = next(step1, Register4Activity.class);
        type(step4, R.id.input_username, name);
        type(step4, R.id.input_password, "tajne1");
        type(step4, R.id.input_email, name + "@example.sk");
        step4.findViewById(R.id.button_continue).performClick();

        Register5Activity step5 = next(step4, Register5Activity.class);
        assertEquals(step5.poet_query, text(step5, R.id.poet_query));
        type(step5, R.id.input_poet_answer, server.poetAnswer(step5.poet_token));
        // With the correct answer typed, no '*' is left in the shown query.
        assertFalse(text(step5, R.id.poet_query).contains("*"));
        step5.findViewById(R.id.button_continue).performClick();

        Register6Activity step6 = next(step5, Register6Activity.class);
        String phone = sendSms(step6, freshPhone());
        // The code field appears only after the SMS request succeeds; the code itself is read from
        // the server.
        assertTrue(shown(step6, R.id.verification_code_outline));
        type(step6, R.id.verification_code, server.smsCode(phone));
        step6.findViewById(R.id.button_continue).performClick();

        EditUserActivity edit = next(step6, EditUserActivity.class);
        Member member = server.member(name);
        assertEquals("tajne1", member.password);
        assertEquals(1, member.sex0);
        assertEquals(2, member.sex1);
        assertEquals(3, member.area);
        assertEquals(30, member.age);
        assertEquals(phone, member.phone);
        assertEquals(name + "@example.sk", member.email);
        // Registration also logs the new member in: the stored user id, password and logged-in
        // flag must match.
        assertEquals(String.valueOf(member.id), DataContext.getUserId(context));
        assertEquals("tajne1", DataContext.getPassword(context));
        assertTrue(DataContext.getLoggedIn(context));
        Spinner age = edit.findViewById(R.id.spinner_age);
        // The edit screen loads the profile asynchronously, so the age key is awaited rather than
        // read once.
        waitUntil(() -> UserConstants.getSelectedKey(age) == 30L);
    }

    @Test
    public void anSmsReadByTheRetrieverCompletesTheRegistration() throws Exception {
        String name = freshName();
        // Calls the register4 endpoint directly for a puzzle token, skipping the first screens of
        // the flow.
        String poetToken = NetworkUtils.getApiService(context)
                .register4(4L, Constants.STOKEN, name, "tajne1", 2L, 1L, 1L, 25L, null, "json").execute().body().getPoet_token();
        Register6Activity step6 = phoneStep(name, poetToken);
        String phone = sendSms(step6, freshPhone());
        ShadowApplication.Wrapper receiver = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(SmsRetriever.SMS_RETRIEVED_ACTION)).findFirst().get();
        // the SMS comes from Play services, another app, which holds the retriever's permission
        assertTrue((receiver.flags & Context.RECEIVER_EXPORTED) != 0);
        assertEquals(SmsRetriever.SEND_PERMISSION, receiver.broadcastPermission);
        // The receiver is called directly with a success status; the message holds the code after
        // "Kód: " followed by a second line, so the screen must pick the code out of the text and
        // continue without it being typed.
        receiver.broadcastReceiver.onReceive(step6, new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Kód: " + server.smsCode(phone) + "\nFA+9qCX9VSu"));
        next(step6, EditUserActivity.class);
        assertEquals(phone, server.member(name).phone);
    }

    @Test
    public void missingDataTakenNameAndWrongSmsCodeAreRefused() {
        String required = context.getString(R.string.message_required_data);
        Register1Activity step1 = open(Register1Activity.class);
        Spinner age = step1.findViewById(R.id.spinner_age);
        step1.findViewById(R.id.button_continue).performClick();
        // With no age chosen the error lands on the spinner's first child, its selected-item view,
        // and no next screen is started.
        assertEquals(required, ((TextView) age.getChildAt(0)).getError().toString());
        assertNull(shadowOf(step1).getNextStartedActivity());

        age.setSelection(13);
        step1.findViewById(R.id.button_continue).performClick();
        Register4Activity step4 = next(step1, Register4Activity.class);
        step4.findViewById(R.id.button_continue).performClick();
        // Fields are checked one at a time: username first, password only once a username is
        // typed.
        assertEquals(required, ((TextView) step4.findViewById(R.id.input_username)).getError().toString());
        type(step4, R.id.input_username, freshName());
        step4.findViewById(R.id.button_continue).performClick();
        assertEquals(required, ((TextView) step4.findViewById(R.id.input_password)).getError().toString());
        assertTrue(shown(step4, R.id.button_continue));

        String taken = newMember().username;
        type(step4, R.id.input_username, taken);
        type(step4, R.id.input_password, "tajne1");
        step4.findViewById(R.id.button_continue).performClick();
        waitUntil(() -> shown(step4, R.id.button_continue));
        // A taken name gives a toast naming it while step 4 stays open with its continue button
        // shown again.
        assertEquals(context.getString(R.string.message_username_exists, taken), lastToast());
        assertFalse(step4.isFinishing());

        String name = freshName();
        // A null token is passed; this step is reached only to try a wrong code.
        Register6Activity step6 = phoneStep(name, null);
        sendSms(step6, freshPhone());
        type(step6, R.id.verification_code, "0000");
        step6.findViewById(R.id.button_continue).performClick();
        waitUntil(() -> shown(step6, R.id.button_continue));
        assertEquals(context.getString(R.string.message_sms_code_invalid), lastToast());
        assertFalse(step6.isFinishing());
        // A refused code must not create the member on the server.
        assertNull(server.member(name));
    }

    @Test
    public void wrongPuzzleAnswerGivesNewPuzzleAndSmsAlreadySentOrPhoneTakenAreShown() {
        String name = freshName();
        Intent intent = new Intent(context, Register5Activity.class).putExtra("username", name).putExtra("password", "tajne1")
                .putExtra("sex0", 2L).putExtra("sex1", 1L).putExtra("area", 1L).putExtra("age", 25L)
                .putExtra("poet_token", "neplatny").putExtra("poet_query", "Ab*c");
        // Step 5 is opened with a token the server refuses and a query of its own, to force the
        // failure path.
        Register5Activity step5 = open(Register5Activity.class, intent);
        type(step5, R.id.input_poet_answer, "x");
        step5.findViewById(R.id.button_continue).performClick();
        waitUntil(() -> shown(step5, R.id.button_continue));
        assertEquals(context.getString(R.string.message_register_failed_unknown), lastToast());
        // After the failure a new puzzle replaces the old one: a new token, and its masked query
        // is shown.
        assertNotEquals("neplatny", step5.poet_token);
        assertEquals(step5.poet_query, text(step5, R.id.poet_query));
        assertTrue(step5.poet_query.contains("*"));
        type(step5, R.id.input_poet_answer, server.poetAnswer(step5.poet_token));
        step5.findViewById(R.id.button_continue).performClick();
        next(step5, Register6Activity.class);

        Register6Activity step6 = phoneStep(name, null);
        String phone = sendSms(step6, freshPhone());
        String code = server.smsCode(phone);
        step6.findViewById(R.id.button_change).performClick();
        // The change button brings back the phone entry.
        assertTrue(shown(step6, R.id.button_send_sms));
        sendSms(step6, phone);
        assertTrue(shown(step6, R.id.verification_code_outline));
        // Sending to the same number again shows the code field, and the server keeps the earlier
        // code rather than issuing a new one.
        assertEquals(code, server.smsCode(phone));

        Member owner = newMember();
        owner.phone = freshPhone();
        step6.findViewById(R.id.button_change).performClick();
        sendSms(step6, owner.phone);
        // A number already owned by a member gives a message naming its owner, no code field and
        // no code stored for it, leaving the change button.
        assertEquals(context.getString(R.string.sms_code_used_username, owner.username), text(step6, R.id.sms_send_message));
        assertFalse(shown(step6, R.id.verification_code_outline));
        assertTrue(shown(step6, R.id.button_change));
        assertNull(server.smsCode(owner.phone));
    }
}

/*
 * Drives UserTabsActivity, which shows another member's conversation or profile in ViewPager2
 * pages, or the own profile when no id is passed. Tests open it with an id extra and, for the
 * conversation, purpose read_message, then reach the fragment once its page is laid out. The
 * conversation tests cover paging, expanding rows, sending, deleting and refusals; the profile
 * tests cover match figures, favourite, spam, flower and avatar actions, replies arriving after
 * the screen is destroyed, and the own profile.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.SelnevanApiInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.Member;

public class UserTabsActivityTest extends ScreenTestBase {

    /**
     * Longer than 60 characters, so its collapsed row is cut.
     */
    private static final String LONG_TEXT = "Dobrý deň, videla som Váš profil a zaujalo ma, že tiež rád chodíte po horách.";

    private Member man() {
        return server.addMember("muz" + System.nanoTime() % 1000000, "heslo123", 1, 2, 1, 33);
    }

    private UserTabsActivity openTabs(Member other, boolean conversation) {
        Intent intent = new Intent(context, UserTabsActivity.class);
        if (other != null) {
            intent.putExtra("id", String.valueOf(other.id));
        }
        if (conversation) {
            intent.putExtra("purpose", "read_message");
        }
        return open(UserTabsActivity.class, intent);
    }

    /** Lays the screen out until ViewPager2 has made the page with that fragment. */
    private static <T extends Fragment> T fragment(UserTabsActivity screen, Class<T> type) {
        View root = screen.getWindow().getDecorView();
        // Holder array because the lambda can only read effectively final locals; the last
        // fragment of the type with a view wins.
        Object[] found = new Object[1];
        waitUntil(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                // A fragment without a view has no page made for it yet, so it is skipped.
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static View row(ConversationFragment chat, int position) {
        // Builds a fresh row from the adapter with no recycled view, so the text reflects the
        // adapter's current state even if the ListView has not redrawn.
        return chat.mAdapter.getView(position, null, (ListView) chat.getView().findViewById(R.id.lvMessages));
    }

    private static boolean visible(View view, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private SelnevanApiInterface api() {
        return NetworkUtils.getApiService(context);
    }

    @Test
    public void readsExpandsPagesOlderWritesAndDeletesAConversation() throws Exception {
        Member me = newMember();
        Member other = man();
        server.sendMessage(me, other, LONG_TEXT);
        for (int i = 1; i <= 11; i++) {
            server.sendMessage(other, me, "Správa " + i);
        }
        logIn(me);
        UserTabsActivity screen = openTabs(other, true);
        ConversationFragment chat = fragment(screen, ConversationFragment.class);
        View view = chat.getView();
        // Twelve messages exist but the first page holds 10, newest first.
        waitUntil(() -> chat.mAdapter.getCount() == 10);
        // The newest row starts expanded, showing the full text.
        assertTrue(visible(row(chat, 0), R.id.message_full));
        assertEquals("Správa 11", text(row(chat, 0), R.id.text_message_full));
        // a reply that names no person still shows its rows
        chat.person = null;
        assertEquals("Správa 11", text(row(chat, 0), R.id.text_message_full));
        // The server reports one unread before the older messages are fetched and none after.
        assertEquals(Integer.valueOf(1), api().getConverstions(0, 20, "json").execute().body().getInbox_unread_count());

        // 12 messages minus the 10 shown leaves 2, the count on the older-messages button.
        assertEquals(screen.getString(R.string.message_older_messages, 2), text(view, R.id.olderMessagesBtn));
        view.findViewById(R.id.olderMessagesBtn).performClick();
        waitUntil(() -> chat.mAdapter.getCount() == 12);
        assertFalse(visible(view, R.id.olderMessagesBtn));
        assertEquals(Integer.valueOf(0), api().getConverstions(0, 20, "json").execute().body().getInbox_unread_count());

        // Row 11, the oldest, is the member's own long message, shown collapsed.
        View mine = row(chat, 11);
        assertFalse(visible(mine, R.id.message_full));
        // Collapsed rows show the first 60 characters plus an ellipsis; tapping the row expands it
        // to the full text.
        assertEquals(LONG_TEXT.substring(0, 60) + "…", text(mine, R.id.text_inline));
        mine.findViewById(R.id.message_row).performClick();
        waitUntil(() -> visible(row(chat, 11), R.id.message_full));
        assertEquals(LONG_TEXT, text(row(chat, 11), R.id.text_message_full));

        // The compose area is opened first, then the text is typed and sent.
        view.findViewById(R.id.btn_send_message).performClick();
        ((TextView) view.findViewById(R.id.send_message_text)).setText("Aj ja rád chodím po horách.");
        view.findViewById(R.id.send_message_button).performClick();
        // After sending, the list is reloaded to its first 10 rows with the new message on top.
        waitUntil(() -> visible(view, R.id.label_message_sent) && chat.mAdapter.getCount() == 10);
        assertEquals("Aj ja rád chodím po horách.", text(row(chat, 0), R.id.text_message_full));

        view.findViewById(R.id.btn_delete_messages).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(Integer.valueOf(0), api().getConverstions(0, 20, "json").execute().body().getConversations_count());

        // The other member still sees the reply as the conversation's last preview, though the
        // sender's conversation count is 0.
        logIn(other);
        assertEquals("Aj ja rád chodím po horách.",
                api().getConversation(String.valueOf(me.id), "last").execute().body().getPreviews().get(0).getContent());
    }

    @Test
    public void refusesAnEmptyMessageAndWritingToADeletedMember() throws Exception {
        Member other = man();
        logIn(newMember());
        ConversationFragment chat = fragment(openTabs(other, true), ConversationFragment.class);
        View view = chat.getView();
        // Waits until the conversation's person is loaded before pressing send.
        waitUntil(() -> chat.person != null);
        view.findViewById(R.id.btn_send_message).performClick();
        view.findViewById(R.id.send_message_button).performClick();
        // Sending with no text gives the empty-message toast and leaves the compose area open
        // without the sent label.
        waitUntil(() -> "Správa je prázdna.".equals(lastToast()));
        assertTrue(visible(view, R.id.message_layout));
        assertFalse(visible(view, R.id.label_message_sent));

        // With the member marked deleted on the server, the next opened conversation shows the
        // deleted label and hides the action buttons.
        other.deleted = true;
        ConversationFragment gone = fragment(openTabs(other, true), ConversationFragment.class);
        waitUntil(() -> gone.person != null);
        assertTrue(visible(gone.getView(), R.id.label_user_deleted));
        assertFalse(visible(gone.getView(), R.id.button_group));
    }

    @Test
    public void showsAProfileAndFavoursMarksSendsFlowersAndEnlargesTheAvatar() throws Exception {
        Member me = newMember();
        me.search.get("smoke").add(1L);
        me.searchAgeMin = 18L;
        me.searchAgeMax = 30L;
        Member other = man();
        other.attributes.put("smoke", 1L);
        // Last seen 7300 s ago, about 2.03 hours, so the seen text is the form for 2 hours.
        other.lastSeen = System.currentTimeMillis() / 1000 - 7300;
        logIn(me);
        UserProfileFragment profile = fragment(openTabs(other, false), UserProfileFragment.class);
        View view = profile.getView();
        waitUntil(() -> profile.user != null);
        assertEquals(other.username, text(view, R.id.username));
        assertEquals("40%", text(view, R.id.match));
        assertEquals("100%", text(view, R.id.ymatch));
        assertEquals(context.getString(R.string.ago_hours, 2L), text(view, R.id.seen));

        view.findViewById(R.id.button_favorite).performClick();
        // Favourite toggles: the filled button and the server's favourites entry appear, and
        // pressing it again removes both.
        waitUntil(() -> visible(view, R.id.button_favorite_yes));
        assertTrue(server.member(me.username).favorites.containsKey(other.id));
        view.findViewById(R.id.button_favorite_yes).performClick();
        waitUntil(() -> visible(view, R.id.button_favorite));
        assertFalse(server.member(me.username).favorites.containsKey(other.id));

        // Spam needs a confirmation dialog, then toggles the same way as favourite.
        view.findViewById(R.id.button_spam).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> visible(view, R.id.button_spam_yes));
        assertTrue(server.member(me.username).spam.contains(other.id));
        view.findViewById(R.id.button_spam_yes).performClick();
        waitUntil(() -> visible(view, R.id.button_spam));
        assertFalse(server.member(me.username).spam.contains(other.id));

        view.findViewById(R.id.button_flower).performClick();
        // The flower dialog is told apart from the earlier spam dialog by identity.
        waitUntil(() -> ShadowDialog.getLatestDialog() != ask);
        StringBuilder shownTexts = new StringBuilder();
        visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shownTexts);
        assertTrue(shownTexts.toString().contains(context.getString(R.string.message_flower_sent)));
        // A second flower is refused with a toast naming the 24-hour wait.
        view.findViewById(R.id.button_flower).performClick();
        waitUntil(() -> "Kvetinu môžete tomuto členovi poslať znova až o 24 hodín.".equals(lastToast()));

        // Tapping the avatar hides it at once and shows the full-size image once it has loaded.
        view.findViewById(R.id.image_avatar).performClick();
        assertFalse(visible(view, R.id.image_avatar));
        ImageView full = view.findViewById(R.id.image_avatar_full);
        waitUntil(() -> {
            // Picasso hands over its results after a delay: let the clock run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return full.getVisibility() == View.VISIBLE && full.getDrawable() != null;
        });
    }

    @Test
    public void favouriteAndSpamRepliesAfterLeavingTheProfileAreDropped() throws Exception {
        Member other = man();
        logIn(newMember());
        // setup() runs the whole start-up so the controller can tear the activity down later.
        ActivityController<UserTabsActivity> controller = Robolectric.buildActivity(UserTabsActivity.class,
                new Intent(context, UserTabsActivity.class).putExtra("id", String.valueOf(other.id))).setup();
        UserProfileFragment profile = fragment(controller.get(), UserProfileFragment.class);
        View view = profile.getView();
        waitUntil(() -> profile.user != null);
        // both requests are refused with an error message, which would be shown in a toast
        other.deleted = true;
        // Both replies are held until after the activity is destroyed.
        server.hold("/user/favorite");
        server.hold("/messages/spam");
        view.findViewById(R.id.button_favorite).performClick();
        view.findViewById(R.id.button_spam).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Destroys the screen while both requests are still held.
        controller.pause().stop().destroy();
        server.release("/user/favorite");
        server.release("/messages/spam");
        // The released error replies reach a fragment that is no longer added; the check confirms
        // it was detached before they were handled.
        settle();
        assertFalse(profile.isAdded());
    }

    @Test
    public void ownProfileOffersOnlyEdit() throws Exception {
        Member me = newMember();
        logIn(me);
        // No id extra opens the member's own profile.
        UserTabsActivity screen = openTabs(null, false);
        UserProfileFragment profile = fragment(screen, UserProfileFragment.class);
        View view = profile.getView();
        waitUntil(() -> profile.user != null);
        assertEquals(me.username, text(view, R.id.username));
        // The own profile hides tabs, flower, favourite and match, and its edit button opens
        // EditUserActivity.
        assertFalse(shown(screen, R.id.tab_layout));
        assertFalse(visible(view, R.id.button_flower));
        assertFalse(visible(view, R.id.button_favorite));
        assertFalse(visible(view, R.id.match));
        view.findViewById(R.id.button_edit_profile).performClick();
        assertEquals(EditUserActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

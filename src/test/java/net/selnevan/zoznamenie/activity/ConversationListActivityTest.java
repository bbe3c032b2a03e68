/*
 * Drives the conversation list screen against the stub server, using writers() to give the
 * logged-in member a set number of incoming conversations. The tests cover newest-first ordering,
 * the 20-row first page, loading the next page on scroll, and that a click opens the sender's
 * profile in read-message mode. They also check that a page shifted by a newer conversation adds
 * no duplicate rows, that a preview without a count hides its badge, and that an empty inbox shows
 * its note.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.network.representation.ConversationPreview;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.Member;

public class ConversationListActivityTest extends ScreenTestBase {

    /**
     * Adds count new members and has each send one message to me, so me gets count conversations;
     * writer i sends "Ahoj i", and the nanoTime suffix keeps usernames distinct between runs.
     */
    private List<Member> writers(Member me, int count) {
        List<Member> writers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Member writer = server.addMember("pisatel" + i + System.nanoTime() % 100000, "heslo123", 1, 2, 1, 35);
            server.sendMessage(writer, me, "Ahoj " + i);
            writers.add(writer);
        }
        return writers;
    }

    @Test
    public void listsNewestFirstPagesInAndOpensAConversation() throws Exception {
        Member me = newMember();
        List<Member> writers = writers(me, 21);
        // Waits over a second so that the repeated message below is later than all 21 first
        // messages, which makes writer 0's conversation the newest one.
        Thread.sleep(1100);
        server.sendMessage(writers.get(0), me, "Ešte raz ahoj");
        logIn(me);

        ConversationListActivity screen = open(ConversationListActivity.class);
        ListView list = screen.findViewById(R.id.lvMessages);
        waitUntil(() -> list.getCount() == 20);
        // 21 conversations hold 22 messages, since writer 0 wrote twice.
        assertEquals(screen.getString(R.string.label_messages_summary, 21, 22), text(screen, R.id.label_messages_summary));
        ConversationPreview newest = screen.mAdapter.getItem(0);
        assertEquals(writers.get(0).username, newest.getUsername());
        assertEquals("Ešte raz ahoj", newest.getContent());
        assertEquals(Integer.valueOf(2), newest.getCount());

        // Newest first is writer 0, then writers 20 down to 1, so the single row on the second
        // page is writer 1.
        scrollListToEnd(list);
        waitUntil(() -> list.getCount() == 21);
        assertEquals(writers.get(1).username, screen.mAdapter.getItem(20).getUsername());
        // A further scroll must start no load, as every conversation is already listed.
        scrollListToEnd(list);
        assertFalse(screen.loading);

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserTabsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(writers.get(0).id), next.getStringExtra("id"));
        assertEquals("read_message", next.getStringExtra("purpose"));
    }

    @Test
    public void aConversationShiftedIntoTheNextPageIsNotRepeated() throws Exception {
        Member me = newMember();
        writers(me, 21);
        logIn(me);
        ConversationListActivity screen = open(ConversationListActivity.class);
        ListView list = screen.findViewById(R.id.lvMessages);
        waitUntil(() -> list.getCount() == 20);

        // a new conversation shifts the second page by one: its first row is already shown
        writers(me, 1);
        scrollListToEnd(list);
        waitUntil(() -> !screen.loading);
        assertEquals(21, list.getCount());
        Set<String> ids = new HashSet<>();
        for (ConversationPreview preview : screen.mAdapter.getItems()) {
            assertTrue(ids.add(preview.getUser_id()));
        }

        // a preview that comes without its count shows none
        screen.mAdapter.add(new Gson().fromJson("{\"username\":\"x\",\"date\":1,\"inbox\":true}", ConversationPreview.class));
        assertEquals(View.GONE, screen.mAdapter.getView(21, null, list).findViewById(R.id.count).getVisibility());
    }

    @Test
    public void noConversationsShowsTheEmptyNote() throws Exception {
        logIn(newMember());
        ConversationListActivity screen = open(ConversationListActivity.class);
        waitUntil(() -> shown(screen, R.id.no_messages));
        assertEquals(0, ((ListView) screen.findViewById(R.id.lvMessages)).getCount());
    }
}

package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;

import org.junit.Test;

import stubserver.Member;

public class ContactsActivityTest extends ScreenTestBase {

    @Test
    public void showsAcceptedReceivedAndSentAndOpensAProfile() throws Exception {
        Member me = newMember();
        Member both = newMember();
        Member fan = newMember();
        Member liked = newMember();
        long now = System.currentTimeMillis() / 1000;
        me.favorites.put(both.id, now);
        both.favorites.put(me.id, now);
        fan.favorites.put(me.id, now);
        me.favorites.put(liked.id, now);
        logIn(me);

        ContactsActivity screen = open(ContactsActivity.class);
        LinearLayout list = screen.findViewById(R.id.main_layout);
        waitUntil(() -> list.getChildCount() == 6);
        String[] expected = {screen.getString(R.string.label_contacts_accepted), both.username,
                screen.getString(R.string.label_contacts_received), fan.username,
                screen.getString(R.string.label_contacts_sent), liked.username};
        for (int i = 0; i < 6; i++) {
            TextView name = list.getChildAt(i).findViewById(i % 2 == 0 ? R.id.textSeparator : R.id.username);
            assertEquals(expected[i], name.getText().toString());
        }

        list.getChildAt(3).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserTabsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(fan.id), next.getStringExtra("id"));
    }
}

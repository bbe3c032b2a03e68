/*
 * Fills the Firebase online list with members of both sexes and checks what the online list screen
 * shows for a logged-in member. Only the sex the member seeks is listed, grouped by area with the
 * member's own area first and ages ascending within a group, and entries lacking age and area are
 * dropped. Clicking a name opens that member's profile, whose title becomes the username.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubserver.Member;

public class OnlineListActivityTest extends ScreenTestBase {

    @Test
    public void showsSoughtSexOnlineByAreaOwnAreaFirstAndOpensAProfile() throws Exception {
        // The arguments are username, password, sex, sought sex, area and age; this member seeks
        // sex 1 in area 5.
        Member me = server.addMember("onl" + System.nanoTime() % 100000, "heslo123", 2, 1, 5, 30);
        logIn(me);
        // Clears the sex 1 list so that entries left by other tests cannot appear in the expected
        // text.
        FirebaseDatabase.getInstance().getReference().child("selnevan/online/sex1").removeValue();
        Member prague = online(1, 101, 30);
        Member bratislava = online(1, 1, 40);
        Member older = online(1, 5, 45);
        Member younger = online(1, 5, 35);
        online(2, 5, 33);
        // an entry without its age and area is left out
        FirebaseDatabase.getInstance().getReference().child("selnevan/online/sex1/99999999")
                .setValue(Collections.singletonMap("username", "bezveku"));

        Activity screen = open(OnlineListActivity.class, new Intent(context, OnlineListActivity.class).putExtra("area", me.area));
        ViewGroup groups = screen.findViewById(R.id.main_layout);
        waitUntil(() -> groups.getChildCount() > 0);
        StringBuilder texts = new StringBuilder();
        visibleTexts(groups, texts);
        // Area 5 comes first as the member's own, with 35 before 45, then area 1 and area 101; the
        // sex 2 member and the entry lacking age are absent.
        assertEquals("Žilinský kraj\n" + younger.username + "\n(35)\n" + older.username + "\n(45)\n"
                + "Bratislavský kraj\n" + bratislava.username + "\n(40)\n"
                + "Praha\n" + prague.username + "\n(30)\n", texts.toString());

        ((View) findText(groups, bratislava.username).getParent()).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserTabsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(String.valueOf(bratislava.id), started.getStringExtra("id"));
        Activity profile = open(UserTabsActivity.class, started);
        waitUntil(() -> bratislava.username.equals(String.valueOf(profile.getTitle())));
    }

    /** A member of that sex, online as SelnevanFirebaseUtils writes it. */
    private Member online(long sex, long area, long age) {
        // 3 - sex turns 1 into 2 and 2 into 1, giving the member the other sex as the sought one.
        Member member = server.addMember("on" + area + "x" + System.nanoTime() % 100000, "heslo123", sex, 3 - sex, area, age);
        Map<String, Object> entry = new HashMap<>();
        entry.put("id", member.id);
        entry.put("area", area);
        entry.put("age", age);
        entry.put("username", member.username);
        FirebaseDatabase.getInstance().getReference().child("selnevan").child("online").child("sex" + sex)
                .child(String.valueOf(member.id)).setValue(entry);
        return member;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given one exactly,
     * or null if the tree has none.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

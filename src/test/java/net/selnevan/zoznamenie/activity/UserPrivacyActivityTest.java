/*
 * Checks that UserPrivacyActivity loads the member's avatar privacy key from the server, saves a
 * new choice when save is pressed, and shows the saved key when opened again.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.constants.UserConstants;

import org.junit.Test;

import stubserver.Member;

public class UserPrivacyActivityTest extends ScreenTestBase {

    private static long avatarKey(UserPrivacyActivity screen) {
        return UserConstants.getSelectedKey((Spinner) screen.findViewById(R.id.spinner_privacy_avatar));
    }

    @Test
    public void loadsAndSavesWhoSeesAvatar() throws Exception {
        Member me = newMember();
        me.privacyAvatar = 1;
        logIn(me);
        UserPrivacyActivity screen = open(UserPrivacyActivity.class);
        // Loading is asynchronous, so the key is awaited; spinner position 2 is expected to save
        // key 2.
        waitUntil(() -> avatarKey(screen) == 1);

        ((Spinner) screen.findViewById(R.id.spinner_privacy_avatar)).setSelection(2);
        screen.findViewById(R.id.button_save).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(2, server.member(me.username).privacyAvatar);

        UserPrivacyActivity again = open(UserPrivacyActivity.class);
        waitUntil(() -> avatarKey(again) == 2);
    }
}

/*
 * Opens the account deletion screen for a logged-in member, presses the delete button and confirms
 * in the dialog that follows. The server must keep the member until the dialog's positive button
 * is pressed, and after that the screen closes and the member is marked deleted.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubserver.Member;

public class DeleteAccountActivityTest extends ScreenTestBase {

    @Test
    public void asksThenDeletesOnTheServerAndCloses() throws Exception {
        Member member = newMember();
        logIn(member);
        DeleteAccountActivity screen = open(DeleteAccountActivity.class);
        ArrayList<View> buttons = new ArrayList<>();
        // Finds views by their label and clicks only those that are Buttons, since other views may
        // carry the same text.
        screen.getWindow().getDecorView().findViewsWithText(buttons, screen.getString(R.string.label_delete_user), View.FIND_VIEWS_WITH_TEXT);
        for (View button : buttons) {
            if (button instanceof Button) {
                button.performClick();
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(server.member(member.username).deleted);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
        assertTrue(server.member(member.username).deleted);
    }
}

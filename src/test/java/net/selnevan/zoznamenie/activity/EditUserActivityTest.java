/*
 * Covers the profile editing screen: loading a member's attributes, region and age into its
 * spinners, refusing to save with fewer than five attributes set, and saving the chosen values to
 * the stub server. It also checks that the avatar picker asks for an image through a content
 * chooser, that a picked image is uploaded byte for byte, and that a cancelled pick or a file that
 * cannot be read sends nothing. picked() supplies the gallery result as a temporary file holding
 * PNG.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.gui.multispinnersearch.MultiSpinnerSearch;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import stubserver.Member;

public class EditUserActivityTest extends ScreenTestBase {

    /**
     * A small PNG image kept as Base64, written to disk by picked() and compared with the server's
     * stored avatar.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * Writes PNG to a temporary file removed on exit and returns an Intent whose data is that
     * file's URI, the form a gallery result takes.
     */
    private static Intent picked() throws Exception {
        File image = File.createTempFile("avatar", ".png");
        image.deleteOnExit();
        Files.write(image.toPath(), PNG);
        return new Intent().setData(Uri.fromFile(image));
    }

    /**
     * Sets the about text before opening, so seeing "Ahoj" in its field shows that the screen has
     * loaded the member from the server.
     */
    private EditUserActivity openLoaded(Member me) {
        me.about = "Ahoj";
        EditUserActivity screen = open(EditUserActivity.class);
        waitUntil(() -> text(screen, R.id.edittext_about).equals("Ahoj"));
        return screen;
    }

    @Test
    public void loadsRefusesFewerThanFiveAndSaves() throws Exception {
        Member me = newMember();
        me.attributes.put("hair", 3L);
        me.attributes.put("height", 175L);
        me.region.add(5L);
        logIn(me);
        EditUserActivity screen = openLoaded(me);
        assertEquals(3L, key(screen, R.id.spinner_hair));
        assertEquals(175L, key(screen, R.id.spinner_height));
        assertEquals(30L, key(screen, R.id.spinner_age));
        assertEquals(Arrays.asList(5L), ((MultiSpinnerSearch) screen.findViewById(R.id.spinner_region)).getSelectedIds());

        // With hair and height already set, family and sport make four attributes, one short of
        // the five required, so saving must be refused without showing progress.
        choose(screen, R.id.spinner_family, 1);
        choose(screen, R.id.spinner_sport, 2);
        screen.findViewById(R.id.button_continue).performClick();
        assertEquals(screen.getString(R.string.message_profile_incomplete_required), lastToast());
        assertFalse(shown(screen, R.id.main_progress_bar));

        // Smoke makes the fifth attribute, so this save goes through; the server then holds hair,
        // height, family, sport and smoke, with age 33 and the region unchanged.
        choose(screen, R.id.spinner_smoke, 4);
        choose(screen, R.id.spinner_age, 33);
        screen.findViewById(R.id.button_continue).performClick();
        waitUntil(screen::isFinishing);
        Member saved = server.member(me.username);
        assertEquals(5, saved.attributes.size());
        assertEquals(Long.valueOf(1), saved.attributes.get("family"));
        assertEquals(Long.valueOf(2), saved.attributes.get("sport"));
        assertEquals(Long.valueOf(4), saved.attributes.get("smoke"));
        assertEquals(Long.valueOf(175), saved.attributes.get("height"));
        assertEquals(33, saved.age);
        assertEquals(Arrays.asList(5L), saved.region);
    }

    @Test
    public void uploadsAvatarPickedFromGallery() throws Exception {
        Member me = newMember();
        logIn(me);
        EditUserActivity screen = openLoaded(me);
        screen.findViewById(R.id.image_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The started activity is a chooser whose wrapped intent must ask for content of any image
        // type.
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("image/*", inner.getType());

        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked());
        waitUntil(() -> server.member(me.username).avatar != null);
        assertArrayEquals(PNG, server.member(me.username).avatar);
    }

    @Test
    public void notSetKeysDoNotCountAndCancelledPickSendsNothing() throws Exception {
        Member me = newMember();
        for (String attribute : new String[]{"family", "children", "body", "hair", "school"}) {
            me.attributes.put(attribute, 1L);
        }
        logIn(me);
        EditUserActivity screen = openLoaded(me);
        // Position 0 of the school spinner is the not-set choice, so only four of the five preset
        // attributes still count and saving is refused.
        choose(screen, R.id.spinner_school, 0);
        screen.findViewById(R.id.button_continue).performClick();
        assertEquals(screen.getString(R.string.message_profile_incomplete_required), lastToast());
        assertFalse(shown(screen, R.id.main_progress_bar));

        screen.findViewById(R.id.image_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled result must not start an upload, so the progress bar stays hidden after the
        // main looper idles.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_CANCELED, picked());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(screen, R.id.main_progress_bar));

        // an image that cannot be read is not sent either
        screen.findViewById(R.id.image_avatar).performClick();
        pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nonexistent/avatar.png"))));
        assertFalse(shown(screen, R.id.main_progress_bar));
        settle();
        assertNull(server.member(me.username).avatar);
    }
}

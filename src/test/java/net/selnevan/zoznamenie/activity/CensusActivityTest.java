package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.constants.CensusQuestion;
import net.selnevan.zoznamenie.constants.UserConstants;
import net.selnevan.zoznamenie.network.representation.CensusAnswer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.Member;

public class CensusActivityTest extends ScreenTestBase {

    private final Map<Long, CensusQuestion> questions = UserConstants.get(null).getCensusQuestions();

    private static View answerRow(Activity screen, int index) {
        return ((ViewGroup) screen.findViewById(R.id.answers_layout)).getChildAt(index);
    }

    private static TextView choice(Activity screen, int index) {
        return (TextView) ((ViewGroup) screen.findViewById(R.id.values_layout)).getChildAt(index);
    }

    private void waitForQuestion(Activity screen, long id) {
        waitUntil(() -> shown(screen, R.id.question_layout)
                && text(screen, R.id.question_text).equals(questions.get(id).getQuestion()));
    }

    @Test
    public void answersSkipsAndReopens() throws Exception {
        Member me = newMember();
        logIn(me);
        CensusActivity screen = open(CensusActivity.class);
        waitForQuestion(screen, 1);
        assertEquals(questions.get(1L).getValues().size(), ((ViewGroup) screen.findViewById(R.id.values_layout)).getChildCount());

        choice(screen, 1).performClick();
        choose(screen, R.id.spinner_importance, 3);
        choose(screen, R.id.spinner_privacy, 0);
        screen.findViewById(R.id.button_continue).performClick();
        waitForQuestion(screen, 2);
        assertArrayEquals(new long[]{1, 3, 0}, server.member(me.username).census.get(1L));
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.answers_layout)).getChildCount());
        assertEquals(questions.get(1L).getValues().get(1), ((TextView) answerRow(screen, 0).findViewById(R.id.answer_value_text)).getText().toString());

        ((ViewGroup) screen.findViewById(R.id.button_continue).getParent()).getChildAt(1).performClick();
        waitForQuestion(screen, 3);

        answerRow(screen, 0).findViewById(R.id.answer_value_div).performClick();
        waitForQuestion(screen, 1);
        assertEquals(screen.getColor(R.color.colorWhite), choice(screen, 1).getCurrentTextColor());
        assertEquals(3L, key(screen, R.id.spinner_importance));
        assertEquals(0L, key(screen, R.id.spinner_privacy));
        choice(screen, 3).performClick();
        screen.findViewById(R.id.button_continue).performClick();
        waitUntil(() -> server.member(me.username).census.get(1L)[0] == 3);
    }

    @Test
    public void answersWithAnImportanceComeFirstMostImportantFirstWhateverTheirPlace() {
        Gson gson = new Gson();
        CensusAnswer low = gson.fromJson("{\"id\":1,\"importance\":1}", CensusAnswer.class);
        CensusAnswer none = gson.fromJson("{\"id\":2}", CensusAnswer.class);
        CensusAnswer high = gson.fromJson("{\"id\":3,\"importance\":3}", CensusAnswer.class);
        for (List<CensusAnswer> answers : Arrays.asList(Arrays.asList(low, none, high), Arrays.asList(none, high, low),
                Arrays.asList(high, low, none))) {
            List<CensusAnswer> sorted = new ArrayList<>(answers);
            sorted.sort(new QuestionComparator(questions));
            assertEquals(Arrays.asList(high, low, none), sorted);
        }
    }

    @Test
    public void noChoiceSendsNothingAndAllAnsweredShowsComplete() throws Exception {
        Member me = newMember();
        logIn(me);
        CensusActivity screen = open(CensusActivity.class);
        waitForQuestion(screen, 1);
        screen.findViewById(R.id.button_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(screen, R.id.progress_bar_save));
        assertTrue(server.member(me.username).census.isEmpty());

        for (long id = 1; id <= 5; id++) {
            me.census.put(id, new long[]{0, 1, 1});
        }
        CensusActivity done = open(CensusActivity.class);
        waitUntil(() -> shown(done, R.id.census_complete));
        assertFalse(shown(done, R.id.question_layout));
        assertEquals(5, ((ViewGroup) done.findViewById(R.id.answers_layout)).getChildCount());
    }
}

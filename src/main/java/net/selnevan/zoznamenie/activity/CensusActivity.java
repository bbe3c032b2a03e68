/*
 * Runs a question-and-answer survey against the server. onCreate fills the importance and privacy
 * spinners, loads the locally known questions keyed by id, and calls doCensusRequest with no
 * question selected, which only fetches. Each later request sends the shown question's id, the
 * chosen value index and the spinner choices. The reply replaces the pending question list and the
 * answer list, keeps only ids known locally and sorts both with QuestionComparator.
 * displayNewQuestion then picks the next pending question, and setupContent rebuilds the question,
 * its value buttons and the list of given answers; tapping a given answer reopens its question.
 */
package net.selnevan.zoznamenie.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.constants.CensusQuestion;
import net.selnevan.zoznamenie.constants.UserConstants;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.representation.CensusAnswer;
import net.selnevan.zoznamenie.network.representation.CensusQuestionsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CensusActivity extends BaseActivity {

    /**
     * Id of the question on screen, or null when none is shown; it is sent as the question id of
     * the next request.
     */
    Long id;
    /**
     * Index into the shown question's value list that the user picked, or null before any pick.
     */
    Long value;

    /**
     * Locally known questions by id; server entries whose id is missing here are dropped, and
     * setupContent takes question text and value labels from this map.
     */
    Map<Long, CensusQuestion> census_questions;

    /**
     * Pending questions from the last successful reply, sorted; only their ids are used here.
     */
    List<CensusAnswer> questions = new ArrayList<>();
    List<CensusAnswer> answers = new ArrayList<>();

    /**
     * -1 matches no question id at first, so the first pending question is chosen.
     */
    Long prev_question_id = -1L;

    /**
     * Value TextViews in display order; position i stands for value index i.
     */
    List<TextView> values = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.census_activity);

        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance), this, UserConstants.get(getApplicationContext()).getCensusImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_privacy), this, UserConstants.get(getApplicationContext()).getCensusPrivacy(getApplicationContext()));

        ((Spinner) findViewById(R.id.spinner_privacy)).setPrompt(getApplicationContext().getResources().getString(R.string.prompt_privacy));

        census_questions = UserConstants.get(getApplicationContext()).getCensusQuestions();

        // Passing null selects the defaults: importance 2 and privacy 1.
        setImportance(null);
        setPrivacy(null);

        // id and value are still null here, so the request carries no answer and only loads the
        // questions and answers.
        doCensusRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void displayNewQuestion() {
        // With nothing pending, setupContent(null) hides the question area.
        if (questions.size() == 0) {
            id = null;
            setupContent(id);
            return;
        } else {
            id = questions.get(0).getId();
        }

        // Pick the question following the previously shown one, wrapping around
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getId().equals(prev_question_id)) {
                // Example: pending ids [5, 8, 12] with previous 8 gives 12, and previous 12 wraps
                // to index 0 and gives 5; if the previous id is absent the loop never matches and
                // the first id, 5, stays.
                id = questions.get((i + 1) % questions.size()).getId();
                break;
            }
        }

        // Remembered so that skipping moves on to the following question instead of showing this
        // one again.
        prev_question_id = id;

        setupContent(id);
    }

    /**
     * Highlights the tapped value in the primary color and resets the others to gray; a null or
     * out-of-range value leaves all of them gray. Comparing with Long.valueOf(i).equals avoids
     * unboxing a null value.
     */
    public void setValue(Long value) {
        this.value = value;

        for (int i = 0; i < values.size(); i++) {
            if (Long.valueOf(i).equals(value)) {
                values.get(i).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                values.get(i).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            } else {
                values.get(i).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                values.get(i).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGrayLight));
            }
        }

    }

    /**
     * Null falls back to 2; the spinner entry is matched by its key in the importance map.
     */
    public void setImportance(Long importance) {
        if (importance == null) {
            importance = 2L;
        }

        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance), UserConstants.get(getApplicationContext()).getCensusImportance(), importance);
    }

    /**
     * Null falls back to 1, matched by key in the privacy map.
     */
    public void setPrivacy(Long privacy) {
        if (privacy == null) {
            privacy = 1L;
        }

        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_privacy), UserConstants.get(getApplicationContext()).getCensusPrivacy(getApplicationContext()), privacy);
    }

    /**
     * Linear search of the answers list; returns null when the question has no answer yet.
     */
    private CensusAnswer getAnswer(Long id) {
        for (CensusAnswer a : answers) {
            if (a.getId().equals(id)) {
                return a;
            }
        }

        return null;
    }

    public void setupContent(Long id) {
        CensusQuestion question = census_questions.get(id);
        CensusAnswer answer = getAnswer(id);

        // The spinners show the stored importance and privacy of an existing answer, or the
        // defaults otherwise; a null id finds neither a question nor an answer.
        setImportance(answer == null ? null : answer.getImportance());
        setPrivacy(answer == null ? null : answer.getPrivacy());

        if (question == null) {
            // With no question to show, the completion message appears only when at least one
            // answer exists.
            findViewById(R.id.census_complete).setVisibility(answers.size() > 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.question_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.census_complete).setVisibility(View.GONE);
            findViewById(R.id.question_layout).setVisibility(View.VISIBLE);

            String question_text = question.getQuestion();

            ((TextView) findViewById(R.id.question_text)).setText(question_text);

            LinearLayout values_layout = (LinearLayout) findViewById(R.id.values_layout);
            // Old value views and their references are both cleared, so indices in values line up
            // with the new question's value list.
            values_layout.removeAllViews();
            values.clear();

            for (long value_id = 0; value_id < question.getValues().size(); value_id++) {
                // Copied into a final local so the click listener captures this iteration's index.
                final long value_id_fin = value_id;
                String value_value = question.getValues().get((int) value_id);

                TextView value = new TextView(this);
                value.setText(value_value);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 15dp and 12dp converted to pixels; vertical margins use a quarter and a half of
                // the 12dp, vertical padding one and a half times it. At density 2: side margins
                // 30px, top 6px, bottom 12px, vertical padding 36px.
                int params_margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
                int params_paddings = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                params.setMargins(params_margins, params_paddings / 4, params_margins, params_paddings / 2);

                int back_color = ContextCompat.getColor(getApplicationContext(), R.color.colorGrayLight);

                value.setBackgroundColor(back_color);
                value.setPadding(params_margins, 3 * params_paddings / 2, params_margins, 3 * params_paddings / 2);

                value.setLayoutParams(params);

                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setValue(value_id_fin);
                    }
                });

                values_layout.addView(value);

                values.add(value);
            }
        }

        // Restores the stored value's highlight when an earlier answer is edited; a new question
        // starts with none selected.
        setValue(answer == null ? null : answer.getValue());

        LinearLayout answers_layout = (LinearLayout) findViewById(R.id.answers_layout);
        answers_layout.removeAllViews();

        // Each row looks up its question and value label in census_questions, which holds because
        // onResponse keeps only answers whose id is known there.
        for (CensusAnswer answer_all : answers) {
            View answer_inflated = LayoutInflater.from(this).inflate(R.layout.census_answer, null);

            ((TextView) answer_inflated.findViewById(R.id.answer_question_text)).setText(census_questions.get(answer_all.getId()).getQuestion());
            ((TextView) answer_inflated.findViewById(R.id.answer_value_text)).setText(census_questions.get(answer_all.getId()).getValues().get(answer_all.getValue().intValue()));

            String star = getResources().getText(R.string.census_importance_symbol).toString();
            String answer_importance_value = "";
            // Importance is shown as that many copies of the symbol string, so importance 3 gives
            // three symbols.
            for (int i = 0; i < answer_all.getImportance(); i++) {
                answer_importance_value += star;
            }
            ((TextView) answer_inflated.findViewById(R.id.answer_importance_text)).setText(answer_importance_value);

            String answer_privacy_value = UserConstants.get(getApplicationContext()).getCensusPrivacyMap(getApplicationContext()).get(answer_all.getPrivacy());
            ((TextView) answer_inflated.findViewById(R.id.answer_privacy_text)).setText(answer_privacy_value);

            // The tag carries the question id that onAnswerClick reads back.
            answer_inflated.findViewById(R.id.answer_value_div).setTag(answer_all.getId());

            answers_layout.addView(answer_inflated);
        }
    }

    public void doCensusRequest() {
        // A question is shown but no value has been chosen yet
        if (id != null && value == null) {
            return;
        }

        // The spinner keys are sent even when id is null and no answer goes out.
        Long value_importance = UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance));
        Long value_privacy = UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_privacy));

        Call<CensusQuestionsResponse> call = NetworkUtils.getApiService(getApplicationContext()).doCensusQuestions(id, value, value_privacy, value_importance);

        // Continue is hidden while the call is in flight, so it cannot be pressed again until one
        // of the callbacks restores it.
        findViewById(R.id.button_continue).setVisibility(View.GONE);
        findViewById(R.id.progress_bar_save).setVisibility(View.VISIBLE);

        call.enqueue(new Callback<CensusQuestionsResponse>() {
            @Override
            public void onResponse(Call<CensusQuestionsResponse> call, Response<CensusQuestionsResponse> response) {
                // An unsuccessful reply leaves both lists and the shown question unchanged.
                if (response.isSuccessful()) {
                    QuestionComparator comparator = new QuestionComparator(census_questions);

                    questions.clear();

                    for (CensusAnswer q : response.body().getQuestions()) {
                        if (census_questions.containsKey(q.getId())) {
                            questions.add(q);
                        }
                    }

                    // Both lists are sorted with the same comparator over the local question map.
                    Collections.sort(questions, comparator);

                    answers.clear();

                    for (CensusAnswer a : response.body().getAnswers()) {
                        if (census_questions.containsKey(a.getId())) {
                            answers.add(a);
                        }
                    }

                    Collections.sort(answers, comparator);

                    // Picks the question that follows prev_question_id in the refreshed pending
                    // list.
                    displayNewQuestion();
                }

                findViewById(R.id.button_continue).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_bar_save).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<CensusQuestionsResponse> call, Throwable t) {
                // On failure the shown question and the chosen value stay set, so pressing
                // continue sends them again.
                Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();

                findViewById(R.id.button_continue).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_bar_save).setVisibility(View.GONE);
            }
        });
    }

    public void doSkipQuestion(View v) {
        // Moves on without sending anything; setupContent resets value for the next question.
        displayNewQuestion();
    }

    public void onSubmitClick(View v) {
        doCensusRequest();
    }

    public void onAnswerClick(View view) {
        // Sets id to the tapped answer's question, so the next submit sends a value for that
        // question, then scrolls back to the top where the question is shown.
        id = (Long) view.getTag();

        setupContent(id);

        ScrollView scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        scroll_view.scrollTo(0, scroll_view.getTop());
    }

}

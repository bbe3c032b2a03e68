/*
 * Groups two lists, answers and questions, and both use CensusAnswer as the element type, so a
 * question carries the same four Long fields as an answer.
 */
package net.selnevan.zoznamenie.network.representation;

import java.util.List;

public class CensusQuestionsResponse {
    public List<CensusAnswer> getAnswers() {
        return answers;
    }

    public List<CensusAnswer> getQuestions() {
        return questions;
    }

    List<CensusAnswer> answers;
    List<CensusAnswer> questions;
}

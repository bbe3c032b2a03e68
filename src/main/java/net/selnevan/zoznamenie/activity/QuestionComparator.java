package net.selnevan.zoznamenie.activity;

import java.util.Comparator;
import java.util.Map;

import net.selnevan.zoznamenie.constants.CensusQuestion;
import net.selnevan.zoznamenie.network.representation.CensusAnswer;

class QuestionComparator implements Comparator<CensusAnswer> {

    private Map<Long,CensusQuestion> census_questions;

    public QuestionComparator(Map<Long,CensusQuestion> census_questions) {
        super();
        this.census_questions = census_questions;
    }

    @Override
    public int compare(CensusAnswer x, CensusAnswer y) {
        Long result = 0L;
        if (x.getImportance() != null && y.getImportance() != null) {
            result =
                    // sort by importance first, descending
                    1000 * (y.getImportance() - x.getImportance() ) +
                    // if same importance, sort by question id
                    (x.getId() - y.getId());
        } else {
            result =
                     // sort by order
                    1000 * (census_questions.get(x.getId()).getOrder() - census_questions.get(y.getId()).getOrder() ) +
                    // if same order, sort by question id
                    (x.getId() - y.getId());
        }

        return result.intValue();
    }
}

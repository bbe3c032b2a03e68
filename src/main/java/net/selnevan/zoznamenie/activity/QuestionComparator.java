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
        int result;
        if (x.getImportance() != null && y.getImportance() != null) {
            // sort by importance first, descending
            result = Long.compare(y.getImportance(), x.getImportance());
        } else if (x.getImportance() != null || y.getImportance() != null) {
            // an answer with an importance comes before one without
            result = x.getImportance() != null ? -1 : 1;
        } else {
            // sort by order
            result = Long.compare(census_questions.get(x.getId()).getOrder(), census_questions.get(y.getId()).getOrder());
        }
        // if the same, sort by question id
        return result != 0 ? result : Long.compare(x.getId(), y.getId());
    }
}

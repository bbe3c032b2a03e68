package net.selnevan.zoznamenie.constants;

import java.util.Arrays;
import java.util.List;

/**
 * A census question with its answer texts; an answer's value is its index in getValues().
 */
public class CensusQuestion {

    private String question;
    private Long order;
    private List<String> values;

    public CensusQuestion(String question, Long order, String... values) {
        this.question = question;
        this.order = order;
        this.values = Arrays.asList(values);
    }

    public String getQuestion() {
        return question;
    }

    public Long getOrder() {
        return order;
    }

    public List<String> getValues() {
        return values;
    }
}

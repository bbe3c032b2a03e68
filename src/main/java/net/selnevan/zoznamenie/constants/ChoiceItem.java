package net.selnevan.zoznamenie.constants;

/**
 * One choice of a spinner: a numeric key and the text shown for it.
 */
public class ChoiceItem {

    private Long key;
    private String value;

    public ChoiceItem(Long key, String value) {
        this.key = key;
        this.value = value;
    }

    public Long getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    // ArrayAdapter shows this text in the spinner.
    @Override
    public String toString() {
        return value;
    }
}

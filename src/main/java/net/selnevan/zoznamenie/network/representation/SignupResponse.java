/*
 * Carries a signup result: the person record, a list of validation error strings, the show_phone
 * and show_poet flags, and the poet query and token with an ok_poet flag.
 */
package net.selnevan.zoznamenie.network.representation;

import java.util.List;

public class SignupResponse {
    private Boolean ok_poet;
    private UserFullRepresentation person;
    private String poet_query;
    private String poet_token;
    private Boolean show_phone;
    private Boolean show_poet;

    /**
     * Boolean getters here return boxed values that are null when unset, so test them with
     * Boolean.TRUE.equals rather than by unboxing.
     */
    public Boolean getOk_poet() {
        return ok_poet;
    }

    public UserFullRepresentation getPerson() {
        return person;
    }

    public String getPoet_query() {
        return poet_query;
    }

    public String getPoet_token() {
        return poet_token;
    }

    public Boolean getShow_phone() {
        return show_phone;
    }

    public Boolean getShow_poet() {
        return show_poet;
    }

    public List<String> getValidation_errors() {
        return validation_errors;
    }

    private List<String> validation_errors;

}

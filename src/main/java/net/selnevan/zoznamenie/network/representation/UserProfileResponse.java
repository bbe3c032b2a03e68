/*
 * Carries the same error and message pair as BasicResponse, plus a full person record.
 */
package net.selnevan.zoznamenie.network.representation;

public class UserProfileResponse {
    String error;
    String message;
    UserFullRepresentation person;

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public UserFullRepresentation getPerson() {
        return person;
    }

}

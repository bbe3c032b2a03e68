/*
 * Carries a login result: an error message, a failed value held as a String, the username, the
 * full person record and the time of the last incoming event.
 */
package net.selnevan.zoznamenie.network.representation;

public class LoginResponse {
    String errorMessage;
    String  failed;
    Long last_incoming_event_date;

    public UserFullRepresentation getPerson() {
        return person;
    }

    public String getUsername() {
        return username;
    }

    UserFullRepresentation person;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFailed() {
        return failed;
    }

    public Long getLast_incoming_event_date() {
        return last_incoming_event_date;
    }


    String username;
}

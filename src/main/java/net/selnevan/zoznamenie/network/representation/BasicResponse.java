/*
 * Holds an error string and a message string, read through getters only.
 */
package net.selnevan.zoznamenie.network.representation;

public class BasicResponse {
    String error;

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    String message;

}

/*
 * Wraps a single message string.
 */
package net.selnevan.zoznamenie.network.representation;

public class PlainMessageResponse {
    String message;

    public String getMessage() {
        return message;
    }
}

/*
 * Returns a phone string together with a message string.
 */
package net.selnevan.zoznamenie.network.representation;

public class PhoneCreateResponse {
    String message;

    public String getMessage() {
        return message;
    }

    public String getPhone() {
        return phone;
    }

    String phone;

}

/*
 * Holds the outcome of sending an SMS: an error string, the phone, the username, the SMS code and
 * the send time as a Long.
 */
package net.selnevan.zoznamenie.network.representation;

public class SendSmsResponse {
    String error;

    public String getError() {
        return error;
    }

    public String getPhone() {
        return phone;
    }

    public Long getSent_timestamp() {
        return sent_timestamp;
    }

    public String getSms_code() {
        return sms_code;
    }

    public String getUsername() {
        return username;
    }

    String phone;
    Long sent_timestamp;
    String sms_code;
    String username;
}

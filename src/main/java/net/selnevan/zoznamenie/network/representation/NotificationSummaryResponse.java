/*
 * Reports a logged flag and the last incoming event date, both nullable boxed values.
 */
package net.selnevan.zoznamenie.network.representation;

public class NotificationSummaryResponse {
    public Long getLast_incoming_event_date() {
        return last_incoming_event_date;
    }

    Long last_incoming_event_date;

    public Boolean getLogged() {
        return logged;
    }

    Boolean logged;

}

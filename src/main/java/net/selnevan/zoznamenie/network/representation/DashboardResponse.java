/*
 * Collects account state in one object: logged and verified flags, user id, username, age and
 * area, unread and received counts, an SMS code, a token and an update version code, each
 * nullable.
 */
package net.selnevan.zoznamenie.network.representation;

public class DashboardResponse {
    public Long getAge() {
        return age;
    }

    public Long getAndroid_update_version_code() {
        return android_update_version_code;
    }

    public Long getAppeals_received_count() {
        return appeals_received_count;
    }

    public Long getArea() {
        return area;
    }

    public Long getId() {
        return id;
    }

    public Long getInbox_unread_count() {
        return inbox_unread_count;
    }

    public Boolean getLogged() {
        return logged;
    }

    /**
     * sex0 and sex1 are Integer here but Long in UserFullRepresentation, and Integer.equals(Long)
     * is false even for equal numbers. Compare them through intValue or longValue instead.
     */
    public Integer getSex0() {
        return sex0;
    }

    public Integer getSex1() {
        return sex1;
    }

    public String getSms_code() {
        return sms_code;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public Boolean getVerified() {
        return verified;
    }

    Long age;
    Long android_update_version_code;
    Long appeals_received_count;
    Long area;
    Long id;
    Long inbox_unread_count;
    Boolean logged;
    Integer sex0;
    Integer sex1;
    String sms_code;
    String token;
    String username;
    Boolean verified;

}

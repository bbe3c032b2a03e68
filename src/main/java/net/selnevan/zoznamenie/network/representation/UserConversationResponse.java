/*
 * Describes a conversation participant with id, username, age, sex0 and a removed flag. Age is
 * Integer here, while UserFullRepresentation uses Long.
 */
package net.selnevan.zoznamenie.network.representation;

public class UserConversationResponse {
    private Integer age;

    public Integer getAge() {
        return age;
    }

    public String getId() {
        return id;
    }

    public Boolean getRemoved() {
        return removed;
    }

    public Integer getSex0() {
        return sex0;
    }

    public String getUsername() {
        return username;
    }

    private String id;
    private Boolean removed;
    private Integer sex0;
    private String username;
}

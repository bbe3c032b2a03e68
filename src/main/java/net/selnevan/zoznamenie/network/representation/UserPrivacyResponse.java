/*
 * Holds one Long privacy setting for the avatar.
 */
package net.selnevan.zoznamenie.network.representation;

public class UserPrivacyResponse {
    public Long getPrivacy_avatar() {
        return privacy_avatar;
    }

    Long privacy_avatar;
}

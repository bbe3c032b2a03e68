/*
 * Wraps a single token string returned by getToken.
 */
package net.selnevan.zoznamenie.network.representation;

public class ChatTokenResponse {
   String token;

    public String getToken() {
        return token;
    }
}

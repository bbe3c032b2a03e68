/*
 * Splits users into three lists (accepted, received and sent), each holding UserFullRepresentation
 * entries. A list stays null when its field was never assigned.
 */
package net.selnevan.zoznamenie.network.representation;

import java.util.List;

public class FavoritesListResponse {
    public List<UserFullRepresentation> getAccepted() {
        return accepted;
    }

    public List<UserFullRepresentation> getReceived() {
        return received;
    }

    public List<UserFullRepresentation> getSent() {
        return sent;
    }

    List<UserFullRepresentation> accepted;
    List<UserFullRepresentation> received;
    List<UserFullRepresentation> sent;
}

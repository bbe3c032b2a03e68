/*
 * Pairs one MessageFullResponse with the UserFullRepresentation of a person; either may be null.
 */
package net.selnevan.zoznamenie.network.representation;

public class MessageResponse {
    public MessageFullResponse getMessage() {
        return message;
    }

    public UserFullRepresentation getPerson() {
        return person;
    }

    MessageFullResponse  message;
    UserFullRepresentation person;
}

/*
 * Checks the equality of FirebaseChatMessageRepresentation objects parsed by Gson. Two parses of
 * one JSON text become a single HashSet element, so equals and hashCode compare contents, not
 * identity. A parse that has no timestamp field still has to hash and compare equal to them.
 */
package net.selnevan.zoznamenie.network.representation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class FirebaseChatMessageRepresentationTest {

    @Test
    public void copiesOfAMessageAreOneInASet() {
        Gson gson = new Gson();
        String sent = "{\"from\":42,\"to\":7,\"text\":\"Ahoj\",\"timestamp\":1700000000500,\"ltimestamp\":1700000000000}";
        Set<FirebaseChatMessageRepresentation> messages = new HashSet<>();
        messages.add(gson.fromJson(sent, FirebaseChatMessageRepresentation.class));
        messages.add(gson.fromJson(sent, FirebaseChatMessageRepresentation.class));
        assertEquals(1, messages.size());
        // not yet stamped by the server: the same message by its local time
        assertTrue(messages.contains(gson.fromJson("{\"from\":42,\"to\":7,\"text\":\"Ahoj\",\"ltimestamp\":1700000000000}",
                FirebaseChatMessageRepresentation.class)));
    }
}

/*
 * Wraps one ArrayList of full person records, which is null when unassigned.
 */
package net.selnevan.zoznamenie.network.representation;

import java.util.ArrayList;

public class UserTransformResponse {
    public ArrayList<UserFullRepresentation> getPersons() {
        return persons;
    }

    ArrayList<UserFullRepresentation> persons;
}

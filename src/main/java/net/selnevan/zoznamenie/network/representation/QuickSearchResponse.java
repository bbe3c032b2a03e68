/*
 * Returns search results as two ArrayLists: person ids as strings and full person records. This
 * class keeps them as independent fields.
 */
package net.selnevan.zoznamenie.network.representation;

import java.util.ArrayList;

public class QuickSearchResponse {
    public ArrayList<String> getPerson_ids() {
        return person_ids;
    }

    public ArrayList<UserFullRepresentation> getPersons() {
        return persons;
    }

    ArrayList<String> person_ids;
    ArrayList<UserFullRepresentation> persons;
}

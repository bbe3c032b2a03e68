/*
 * Holds person ids and full person records like QuickSearchResponse, plus a single preference
 * value and a map from Long keys to String values.
 */
package net.selnevan.zoznamenie.network.representation;

import java.util.ArrayList;
import java.util.Map;

public class TopSearchResponse {
    public ArrayList<String> getPerson_ids() {
        return person_ids;
    }

    public ArrayList<UserFullRepresentation> getPersons() {
        return persons;
    }

    public Long getPreference() {
        return preference;
    }

    public Map<Long, String> getPreferences() {
        return preferences;
    }

    ArrayList<String> person_ids;
    ArrayList<UserFullRepresentation> persons;
    Long preference;
    Map<Long, String> preferences;
    
    
}

/*
 * Carries four nullable Long values (id, importance, privacy and value), exposed through getters
 * only, since nothing in the class assigns them.
 */
package net.selnevan.zoznamenie.network.representation;

public class CensusAnswer {
    private Long id;

    public Long getId() {
        return id;
    }

    public Long getImportance() {
        return importance;
    }

    public Long getPrivacy() {
        return privacy;
    }

    public Long getValue() {
        return value;
    }

    private Long importance;
    private Long privacy;
    private Long value;
}

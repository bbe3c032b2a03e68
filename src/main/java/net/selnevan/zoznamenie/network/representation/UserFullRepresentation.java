/*
 * Models a user profile: personal attributes coded as Long values, account and contact details,
 * relationship flags, match values and a set of search preferences. createFromJsonString builds an
 * instance by letting Gson fill the private fields by name, so each JSON key must equal a field
 * name such as avatar_url. After creation, favorite and marked_spam are the only fields that can
 * change, through their setters. The class is Serializable, so a whole profile, lists included,
 * can go through Java serialization.
 */
package net.selnevan.zoznamenie.network.representation;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * retyping a field changes it, and copies serialized before the change then fail with
 * InvalidClassException.
 */
public class UserFullRepresentation implements Serializable {
    private String about;

    public String getAbout() {
        return about;
    }

    public Long getAge() {
        return age;
    }

    public Long getAlcohol() {
        return alcohol;
    }

    public Long getArea() {
        return area;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getAvatar_url_full() {
        return avatar_url_full;
    }

    public Long getBody() {
        return body;
    }

    public Long getChildren() {
        return children;
    }

    public Long getDiet() {
        return diet;
    }

    public String getEmail_address() {
        return email_address;
    }

    public Integer getEmail_notifications() {
        return email_notifications;
    }

    public Long getFamily() {
        return family;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    /**
     * goal and region are lists, while every other own attribute holds a single Long code.
     */
    public List<Long> getGoal() {
        return goal;
    }

    public Long getHair() {
        return hair;
    }

    public Long getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public Boolean getIs_appeal_accepted() {
        return is_appeal_accepted;
    }

    public Boolean getIs_appeal_received() {
        return is_appeal_received;
    }

    public Boolean getIs_appeal_sent() {
        return is_appeal_sent;
    }

    public Boolean getMarked_spam() {
        return marked_spam;
    }

    /**
     * match and ymatch are the only Double fields, so they can hold fractional values where the
     * rest hold whole numbers, flags or text.
     */
    public Double getMatch() {
        return match;
    }

    public Long getNation() {
        return nation;
    }

    public List<Long> getRegion() {
        return region;
    }

    public Long getReligion() {
        return religion;
    }

    public Long getSchool() {
        return school;
    }

    /**
     * Search preferences come in two shapes. Age and height use a min, a max and an importance.
     * Alcohol, body, children, diet, family, hair, nation, region, religion, school, smoke and
     * sport each use a list of Long values paired with an importance.
     */
    public Long getSearch_age_importance() {
        return search_age_importance;
    }

    public Long getSearch_age_max() {
        return search_age_max;
    }

    public Long getSearch_age_min() {
        return search_age_min;
    }

    public List<Long> getSearch_alcohol() {
        return search_alcohol;
    }

    public Long getSearch_alcohol_importance() {
        return search_alcohol_importance;
    }

    public List<Long> getSearch_body() {
        return search_body;
    }

    public Long getSearch_body_importance() {
        return search_body_importance;
    }

    public List<Long> getSearch_children() {
        return search_children;
    }

    public Long getSearch_children_importance() {
        return search_children_importance;
    }

    public List<Long> getSearch_diet() {
        return search_diet;
    }

    public Long getSearch_diet_importance() {
        return search_diet_importance;
    }

    public List<Long> getSearch_family() {
        return search_family;
    }

    public Long getSearch_family_importance() {
        return search_family_importance;
    }

    public List<Long> getSearch_hair() {
        return search_hair;
    }

    public Long getSearch_hair_importance() {
        return search_hair_importance;
    }

    public Long getSearch_height_importance() {
        return search_height_importance;
    }

    public Long getSearch_height_max() {
        return search_height_max;
    }

    public Long getSearch_height_min() {
        return search_height_min;
    }

    public List<Long> getSearch_nation() {
        return search_nation;
    }

    public Long getSearch_nation_importance() {
        return search_nation_importance;
    }

    public List<Long> getSearch_region() {
        return search_region;
    }

    public Long getSearch_region_importance() {
        return search_region_importance;
    }

    public List<Long> getSearch_religion() {
        return search_religion;
    }

    public Long getSearch_religion_importance() {
        return search_religion_importance;
    }

    public List<Long> getSearch_school() {
        return search_school;
    }

    public Long getSearch_school_importance() {
        return search_school_importance;
    }

    public List<Long> getSearch_smoke() {
        return search_smoke;
    }

    public Long getSearch_smoke_importance() {
        return search_smoke_importance;
    }

    public List<Long> getSearch_sport() {
        return search_sport;
    }

    public Long getSearch_sport_importance() {
        return search_sport_importance;
    }

    public Long getSeen() {
        return seen;
    }

    public Long getSex0() {
        return sex0;
    }

    public Long getSex1() {
        return sex1;
    }

    public Long getSmoke() {
        return smoke;
    }

    public Long getSport() {
        return sport;
    }

    public String getUsername() {
        return username;
    }

    public Boolean getVerified() {
        return verified;
    }

    public Boolean getVerified_about() {
        return verified_about;
    }

    public Boolean getVisited() {
        return visited;
    }


    /**
     * The getter is spelled getYMatch but reads the field ymatch, and Gson matches field names, so
     * the JSON key is ymatch.
     */
    public Double getYMatch() {
        return ymatch;
    }

    public Boolean getYfavorite() {
        return yfavorite;
    }


    /**
     * All fields are boxed types, so any key absent from the JSON leaves its field null. Unboxing,
     * as in long a = getAge(), then throws NullPointerException.
     */
    private Long age;
    private Long alcohol;
    private Long area;
    private String avatar_url;
    private String avatar_url_full;
    private Long body;
    private Long children;
    private Long diet;
    private String email_address;
    /**
     * email_notifications is Integer, unlike the Long codes around it, so compare it against
     * Integer values or read it with intValue.
     */
    private Integer email_notifications;
    private Long family;
    private Boolean favorite;
    private List<Long> goal;
    private Long hair;
    private Long height;
    private String id;
    private Boolean is_appeal_accepted;
    private Boolean is_appeal_received;
    private Boolean is_appeal_sent;
    private Boolean marked_spam;
    private Double match;
    private Long nation;
    private List<Long> region;
    private Long religion;
    private Long school;
    private Long search_age_importance;
    private Long search_age_max;
    private Long search_age_min;
    private List<Long> search_alcohol;
    private Long search_alcohol_importance;
    private List<Long> search_body;
    private Long search_body_importance;
    private List<Long> search_children;
    private Long search_children_importance;
    private List<Long> search_diet;
    private Long search_diet_importance;
    private List<Long> search_family;
    private Long search_family_importance;
    private List<Long> search_hair;
    private Long search_hair_importance;
    private Long search_height_importance;
    private Long search_height_max;
    private Long search_height_min;
    private List<Long> search_nation;
    private Long search_nation_importance;
    private List<Long> search_region;
    private Long search_region_importance;
    private List<Long> search_religion;
    private Long search_religion_importance;
    private List<Long> search_school;
    private Long search_school_importance;
    private List<Long> search_smoke;
    private Long search_smoke_importance;
    private List<Long> search_sport;
    private Long search_sport_importance;
    private Long seen;
    private Long sex0;
    private Long sex1;
    private Long smoke;
    private Long sport;
    private String username;
    private Boolean verified;
    private Boolean verified_about;
    private Boolean visited;
    private Double ymatch;
    private Boolean yfavorite;

    /**
     * Parses one JSON object with a new Gson instance on each call. Malformed input throws
     * JsonSyntaxException, keys with no matching field are ignored, and a JSON null literal yields
     * null.
     */
    public static UserFullRepresentation createFromJsonString(String jsonString){
         return  new Gson().fromJson(jsonString,UserFullRepresentation.class);
    }
    /**
     * Updates favorite in place, so every holder of this same instance sees the new value without
     * reparsing.
     */
    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Makes the same in-place update for marked_spam; no other field has a setter.
     */
    public void setMarked_spam(Boolean marked_spam) {
        this.marked_spam = marked_spam;
    }
}

/*
 * Part of the stand-in for the dating site's HTTP server (see StubServer): one member's state as
 * the replacement server holds it in memory. Public fields so that tests can read it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Member {

    /** Profile attributes held as one key each (absent = not set); keys as in KEYS.md. */
    public static final String[] ATTRS = {"family", "children", "height", "body", "hair", "school",
            "religion", "nation", "smoke", "alcohol", "diet", "sport"};

    /** Search criteria held as lists of accepted keys; each also has an importance 0..3. */
    public static final String[] SEARCH_LISTS = {"region", "family", "children", "body", "hair",
            "school", "religion", "nation", "smoke", "alcohol", "diet", "sport"};

    public long id;
    public String username;
    public String password;
    public long sex0;
    public long sex1;
    public long area;
    public long age;
    public final Map<String, Long> attributes = new HashMap<>();
    public List<Long> region = new ArrayList<>();
    public List<Long> goal = new ArrayList<>();
    public String about = "";

    /** Accepted keys per criterion of SEARCH_LISTS (empty = any). */
    public final Map<String, List<Long>> search = new HashMap<>();
    public Long searchAgeMin;
    public Long searchAgeMax;
    public Long searchHeightMin;
    public Long searchHeightMax;
    /** Importance 0..3 per criterion: the SEARCH_LISTS names plus "age" and "height". */
    public final Map<String, Long> importance = new HashMap<>();

    public String email;
    /** Whether the e-mail address is verified. */
    public boolean verified;
    /** E-mail newsletter and notifications (email_notifications 2 = on, 1 = off). */
    public boolean newsletter = true;
    /** Who sees the avatar: 0 everyone, 1 logged-in members, 2 only the members this one favours. */
    public long privacyAvatar;
    public final List<String> pushTokens = new ArrayList<>();
    /** Uploaded avatar image (null = none); the version changes its URL on every upload. */
    public byte[] avatar;
    public int avatarVersion;
    /** Verified phone number given at registration. */
    public String phone;

    /** Members this one favours: id -> time in seconds (an appeal; mutual ones are accepted). */
    public final Map<Long, Long> favorites = new LinkedHashMap<>();
    /** Members this one marked as spam. */
    public final Set<Long> spam = new HashSet<>();
    /** Members whose profile this one has opened. */
    public final Set<Long> visited = new HashSet<>();
    /** Census answers: question id -> {value, importance, privacy}. */
    public final Map<Long, long[]> census = new TreeMap<>();

    /** Registration and last activity, in seconds. */
    public long created;
    public long lastSeen;
    public boolean deleted;

    Member(long id, String username, String password, long sex0, long sex1, long area, long age) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.sex0 = sex0;
        this.sex1 = sex1;
        this.area = area;
        this.age = age;
        for (String c : SEARCH_LISTS) {
            search.put(c, new ArrayList<>());
            importance.put(c, 2L);
        }
        importance.put("region", 3L);
        importance.put("age", 3L);
        importance.put("height", 2L);
        created = System.currentTimeMillis() / 1000;
        lastSeen = created;
    }

    /** The avatar's URL path on the server (a placeholder image when none was uploaded). */
    public String avatarUrl(boolean full) {
        if (avatar == null) {
            return "/avatar/none.png";
        }
        return "/avatar/" + id + "_" + avatarVersion + (full ? "_full" : "") + ".jpg";
    }
}

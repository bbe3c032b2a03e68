/*
 * Part of the stand-in for the dating site's HTTP server (see StubServer): the site's in-memory
 * state (members, messages, sessions, SMS codes, word puzzles) and what each endpoint does with
 * it. Replies are maps that Gson writes with the keys that the app's representation classes name.
 * Times are in seconds.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.selnevan.zoznamenie.constants.Constants;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Site {

    static final String NOT_LOGGED = "Nie ste prihlásený.";
    static final String NO_MEMBER = "Tento člen neexistuje.";
    static final String BAD_TOKEN = "Neplatná verzia aplikácie.";

    /** Proverbs for the word puzzle of the registration; three letters are hidden. */
    static final String[] VERSES = {"Kto druhému jamu kope, sám do nej padne.", "Bez práce nie sú koláče.",
            "Ráno je múdrejšie večera.", "Aká matka, taká Katka.", "Kde sa dvaja bijú, tretí vyhráva.",
            "Všetko zlé je na niečo dobré.", "Lepší vrabec v hrsti ako holub na streche."};

    /** The top search's orderings. */
    static final Map<Long, String> PREFERENCES = new LinkedHashMap<>();

    static {
        PREFERENCES.put(1L, "Najviac zodpovedajú mojim predstavám");
        PREFERENCES.put(2L, "Najviac zodpovedám ich predstavám");
        PREFERENCES.put(3L, "Najlepšia vzájomná zhoda");
    }

    /** The image served for members without an avatar (or whose avatar is hidden): 1x1 PNG. */
    static final byte[] NO_AVATAR = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    static class Sms {
        String code;
        long sent;
        boolean verified;
    }

    final Map<Long, Member> members = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    /** Session id (the SID cookie) -> member id. */
    final Map<String, Long> sessions = new HashMap<>();
    /** Normalised phone -> the code texted to it. */
    final Map<String, Sms> sms = new HashMap<>();
    /** Word puzzle token -> its answer. */
    final Map<String, String> poets = new HashMap<>();
    long androidUpdateVersionCode;
    private long nextMemberId = 1;
    private long nextMessageId = 1;
    private final Random random = new Random();

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Long parse(String value) {
        try {
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A phone number without separators, or null when it is not one. */
    static String phone(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = phone.replaceAll("[\\s\\-/()]", "");
        return digits.matches("\\+?[0-9]{9,15}") ? digits : null;
    }

    private String letters(int count) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < count; i++) {
            letters.append((char) ('a' + random.nextInt(26)));
        }
        return letters.toString();
    }

    // ---- state -------------------------------------------------------------------------------

    Member addMember(String username, String password, long sex0, long sex1, long area, long age) {
        Member member = new Member(nextMemberId++, username, password, sex0, sex1, area, age);
        members.put(member.id, member);
        return member;
    }

    Message addMessage(Member from, Member to, String subject, String content, int type) {
        Message message = new Message(nextMessageId++, from.id, to.id, subject, content, type, now());
        messages.add(message);
        return message;
    }

    /** A member by name, case-insensitive; live ones or deleted ones. */
    Member byName(String username, boolean deleted) {
        for (Member member : members.values()) {
            if (member.deleted == deleted && member.username.equalsIgnoreCase(username == null ? "" : username.trim())) {
                return member;
            }
        }
        return null;
    }

    /** A live member by id. */
    Member live(String id) {
        Long key = parse(id);
        Member member = key == null ? null : members.get(key);
        return member == null || member.deleted ? null : member;
    }

    Member session(String sid) {
        Long id = sid == null ? null : sessions.get(sid);
        Member member = id == null ? null : members.get(id);
        if (member == null || member.deleted) {
            return null;
        }
        member.lastSeen = now();
        return member;
    }

    private void startSession(StubServer.Req req, Member member) {
        String sid = letters(32);
        sessions.put(sid, member.id);
        req.setCookie = "SID=" + sid + "; Path=/";
        req.me = member;
    }

    /**
     * Seed: a shared password, the announced version code, members as [username, sex0, area, age,
     * [regions], about] (ids from 1, seeking the other sex, the other attributes derived from the
     * id), favourites as [from, to, minutes ago] and messages as [from, to, text, minutes ago, read].
     */
    void loadSeed(Reader reader) {
        JsonObject seed = StubServer.GSON.fromJson(reader, JsonObject.class);
        String password = seed.get("password").getAsString();
        androidUpdateVersionCode = seed.get("android_update_version_code").getAsLong();
        long now = now();
        for (JsonElement element : seed.getAsJsonArray("members")) {
            JsonArray row = element.getAsJsonArray();
            long sex0 = row.get(1).getAsLong();
            Member m = addMember(row.get(0).getAsString(), password, sex0, 3 - sex0, row.get(2).getAsLong(), row.get(3).getAsLong());
            for (JsonElement region : row.get(4).getAsJsonArray()) {
                m.region.add(region.getAsLong());
            }
            m.about = row.get(5).getAsString();
            derive(m, now);
        }
        for (JsonElement element : seed.getAsJsonArray("favorites")) {
            JsonArray row = element.getAsJsonArray();
            members.get(row.get(0).getAsLong()).favorites.put(row.get(1).getAsLong(), now - 60 * row.get(2).getAsLong());
        }
        for (JsonElement element : seed.getAsJsonArray("messages")) {
            JsonArray row = element.getAsJsonArray();
            Message message = addMessage(members.get(row.get(0).getAsLong()), members.get(row.get(1).getAsLong()), "",
                    row.get(2).getAsString(), 0);
            message.date = now - 60 * row.get(3).getAsLong();
            message.read = row.get(4).getAsInt() == 1;
        }
    }

    /** The seed members' attributes, search preferences and the like, derived from the id. */
    private static void derive(Member m, long now) {
        long id = m.id;
        m.created = now - id * 3 * 86400;
        m.lastSeen = now - (id * id * 397) % 172800;
        long[] values = {1 + id % 5, 1 + id * 3 % 4, m.sex0 == 1 ? 170 + id * 7 % 25 : 155 + id * 5 % 22, 1 + id * 2 % 5,
                1 + id % 6, 1 + id * 3 % 5, 1 + id % 6, m.area < 100 ? (id % 9 == 0 ? 3 : 1) : 2, 1 + id % 4,
                1 + id * 5 % 4, 1 + id / 2 % 4, 1 + id * 7 % 4};
        for (int i = 0; i < values.length; i++) {
            if (id % 7 != 0 || i < 10) {
                m.attributes.put(Member.ATTRS[i], values[i]);
            }
        }
        m.goal.add(1 + id % 6);
        if (id % 2 == 0 && 1 + id % 6 != 2) {
            m.goal.add(2L);
        }
        m.email = m.username.toLowerCase() + "@example.sk";
        m.verified = id % 3 != 0;
        m.newsletter = id % 2 == 1;
        m.search.get("region").addAll(m.region);
        m.importance.put("region", 2 + id % 2);
        m.searchAgeMin = Math.max(18, m.age - 7);
        m.searchAgeMax = Math.min(99, m.age + 7);
        m.searchHeightMin = m.sex1 == 1 ? 170L : 155L;
        m.searchHeightMax = m.sex1 == 1 ? 195L : 178L;
        m.importance.put("height", 1 + id % 3);
        m.search.get("smoke").add(1L);
        if (id % 3 != 0) {
            m.search.get("smoke").add(2L);
        }
        for (long school = 3; school <= 5; school++) {
            m.search.get("school").add(school);
        }
        m.importance.put("school", id % 4);
        if (id % 2 == 0) {
            m.census.put(1L, new long[]{id % 4, 2, 0});
        }
    }

    // ---- what the replies are made of --------------------------------------------------------

    /** How well m fits the searcher's search preferences, weighted by their importances (0..1). */
    static double match(Member searcher, Member m) {
        double sum = 0;
        double total = 0;
        for (String criterion : Member.SEARCH_LISTS) {
            List<Long> wanted = searcher.search.get(criterion);
            long weight = searcher.importance.get(criterion);
            if (wanted.isEmpty() || weight == 0) {
                continue;
            }
            double fit;
            if (criterion.equals("region")) {
                fit = m.region.isEmpty() ? 0.5 : 0;
                for (Long region : m.region) {
                    if (wanted.contains(region)) {
                        fit = 1;
                    }
                }
            } else {
                Long value = m.attributes.get(criterion);
                fit = value == null ? 0.5 : wanted.contains(value) ? 1 : 0;
            }
            sum += weight * fit;
            total += weight;
        }
        Object[][] ranges = {{"age", searcher.searchAgeMin, searcher.searchAgeMax, m.age},
                {"height", searcher.searchHeightMin, searcher.searchHeightMax, m.attributes.get("height")}};
        for (Object[] range : ranges) {
            long weight = searcher.importance.get((String) range[0]);
            if ((range[1] == null && range[2] == null) || weight == 0) {
                continue;
            }
            Long value = (Long) range[3];
            boolean inRange = value != null && (range[1] == null || value >= (Long) range[1])
                    && (range[2] == null || value <= (Long) range[2]);
            sum += weight * (value == null ? 0.5 : inRange ? 1 : 0);
            total += weight;
        }
        return total == 0 ? 1.0 : Math.round(100 * sum / total) / 100.0;
    }

    static boolean favours(Member a, Member b) {
        return a.favorites.containsKey(b.id);
    }

    /** A member as `viewer` sees it: own profile with e-mail and search preferences, others with match values. */
    Map<String, Object> person(Member m, Member viewer) {
        boolean own = viewer != null && viewer.id == m.id;
        boolean avatarShown = own || m.privacyAvatar == 0 || (m.privacyAvatar == 1 && viewer != null)
                || (m.privacyAvatar == 2 && viewer != null && favours(m, viewer));
        Map<String, Object> p = map("id", String.valueOf(m.id), "username", m.username, "sex0", m.sex0, "sex1", m.sex1,
                "area", m.area, "age", m.age, "region", m.region, "goal", m.goal, "about", m.about,
                "verified_about", !m.about.isEmpty(), "seen", m.lastSeen,
                "avatar_url", avatarShown ? m.avatarUrl(false) : "/avatar/none.png",
                "avatar_url_full", avatarShown ? m.avatarUrl(true) : "/avatar/none.png");
        for (String attribute : Member.ATTRS) {
            p.put(attribute, m.attributes.get(attribute));
        }
        if (own) {
            p.put("email_address", m.email);
            p.put("verified", m.verified);
            p.put("email_notifications", m.newsletter ? 2 : 1);
            for (String criterion : Member.SEARCH_LISTS) {
                p.put("search_" + criterion, m.search.get(criterion));
                p.put("search_" + criterion + "_importance", m.importance.get(criterion));
            }
            p.put("search_age_min", m.searchAgeMin);
            p.put("search_age_max", m.searchAgeMax);
            p.put("search_age_importance", m.importance.get("age"));
            p.put("search_height_min", m.searchHeightMin);
            p.put("search_height_max", m.searchHeightMax);
            p.put("search_height_importance", m.importance.get("height"));
        } else if (viewer != null) {
            p.put("match", match(viewer, m));
            p.put("ymatch", match(m, viewer));
            p.put("favorite", favours(viewer, m));
            p.put("yfavorite", favours(m, viewer));
            p.put("is_appeal_accepted", favours(viewer, m) && favours(m, viewer));
            p.put("is_appeal_sent", favours(viewer, m) && !favours(m, viewer));
            p.put("is_appeal_received", !favours(viewer, m) && favours(m, viewer));
            p.put("marked_spam", viewer.spam.contains(m.id));
            p.put("visited", viewer.visited.contains(m.id));
        }
        return p;
    }

    List<Map<String, Object>> persons(List<Member> list, Member viewer) {
        List<Map<String, Object>> persons = new ArrayList<>();
        for (Member m : list) {
            persons.add(person(m, viewer));
        }
        return persons;
    }

    /** Accepted (both favour each other), sent (only me) or received (only them), newest first. */
    List<Member> contacts(Member me, String kind) {
        List<Member> list = new ArrayList<>();
        Map<Long, Long> times = new HashMap<>();
        for (Member m : members.values()) {
            if (m.deleted || m == me) {
                continue;
            }
            boolean mine = favours(me, m);
            boolean theirs = favours(m, me);
            if (kind.equals("accepted") ? mine && theirs : kind.equals("sent") ? mine && !theirs : !mine && theirs) {
                list.add(m);
                times.put(m.id, mine ? me.favorites.get(m.id) : m.favorites.get(me.id));
            }
        }
        list.sort(Comparator.comparing((Member m) -> times.get(m.id)).reversed());
        return list;
    }

    long unreadCount(Member me) {
        long count = 0;
        for (Message message : messages) {
            if (message.to == me.id && !message.deletedByReceiver && !message.read) {
                count++;
            }
        }
        return count;
    }

    /** The newest message, flower or appeal that the member received (null if none). */
    Long lastIncomingEvent(Member me) {
        Long last = null;
        for (Message message : messages) {
            if (message.to == me.id && (last == null || message.date > last)) {
                last = message.date;
            }
        }
        for (Member m : members.values()) {
            Long time = m.deleted ? null : m.favorites.get(me.id);
            if (time != null && (last == null || time > last)) {
                last = time;
            }
        }
        return last;
    }

    /** The member's messages with others, newest first, grouped by the other member. */
    Map<Long, List<Message>> conversations(Member me) {
        List<Message> mine = new ArrayList<>();
        for (Message message : messages) {
            if (message.visibleTo(me.id)) {
                mine.add(message);
            }
        }
        mine.sort(Comparator.comparingLong((Message m) -> m.date).thenComparingLong(m -> m.id).reversed());
        Map<Long, List<Message>> conversations = new LinkedHashMap<>();
        for (Message message : mine) {
            conversations.computeIfAbsent(message.partner(me.id), k -> new ArrayList<>()).add(message);
        }
        return conversations;
    }

    Map<String, Object> preview(Message message, Member me) {
        Member other = members.get(message.partner(me.id));
        String content = message.content.length() > 60 ? message.content.substring(0, 60) + "…" : message.content;
        return map("message_id", String.valueOf(message.id), "content", content, "date", message.date,
                "inbox", message.to == me.id, "read", message.read, "type", message.type,
                "user_id", String.valueOf(other.id), "username", other.username, "subject", message.subject);
    }

    Map<String, Object> fullMessage(Message message) {
        Member sender = members.get(message.from);
        Member receiver = members.get(message.to);
        return map("id", String.valueOf(message.id), "content", message.content, "date", message.date,
                "sender_id", String.valueOf(sender.id), "sender_username", sender.username,
                "receiver_id", String.valueOf(receiver.id), "receiver_username", receiver.username,
                "subject", message.subject, "type", message.type);
    }

    /** The bytes served at an avatar URL (null when there is no such image). */
    byte[] avatar(String path) {
        if (path.equals("/avatar/none.png")) {
            return NO_AVATAR;
        }
        Matcher matcher = Pattern.compile("/avatar/(\\d+)_\\d+(_full)?\\.jpg").matcher(path);
        Member member = matcher.matches() ? members.get(Long.valueOf(matcher.group(1))) : null;
        return member == null ? null : member.avatar;
    }

    // ---- endpoints ---------------------------------------------------------------------------

    /** The reply to a request, or null for an unknown path or message (HTTP 404). */
    Object route(StubServer.Req r) {
        Member me = r.me;
        switch (r.path) {
            case "/login":
                return login(r);
            case "/logout":
                sessions.remove(r.sid);
                r.setCookie = "SID=; Path=/; Max-Age=0";
                return me == null ? map() : map("username", me.username);
            case "/loginstatus":
                return me == null ? map("failed", "login", "errorMessage", NOT_LOGGED) : map("person", person(me, me), "username", me.username);
            case "/user/dashboard":
                return dashboard(r);
            case "/user/notifications/summary":
                return me == null ? map("logged", false) : map("logged", true, "last_incoming_event_date", lastIncomingEvent(me));
            case "/register/sms":
                return sendSms(r);
            case "/register/verifysms":
                return verifySms(r);
            case "/zoznamenie/registracia":
                return register(r);
            default:
        }
        if (me == null) {
            return map("error", NOT_LOGGED, "logged", false);
        }
        boolean post = r.method.equals("POST");
        switch (r.path) {
            case "/user/notifications/androidtokens":
                String token = r.str("notifications_android_token");
                if (token == null || token.isEmpty()) {
                    return map("error", "Chýba token.");
                }
                if (!me.pushTokens.contains(token)) {
                    me.pushTokens.add(token);
                }
                return map("message", "Token bol uložený.");
            case "/user/profile":
                return profile(me, r.str("id"));
            case "/user/edit":
                return edit(me, r);
            case "/user/avatar/upload":
                byte[] image = r.files.get("avatar");
                if (image == null || image.length == 0) {
                    return map("error", "Chýba obrázok.");
                }
                me.avatar = image;
                me.avatarVersion++;
                return map("message", "Fotografia bola uložená.");
            case "/user/usersearch":
                return post ? userSearchEdit(me, r) : map("person", person(me, me));
            case "/user/privacy":
                if (!post) {
                    return map("privacy_avatar", me.privacyAvatar);
                }
                Long privacy = r.num("privacy-avatar");
                if (privacy != null) {
                    me.privacyAvatar = privacy;
                }
                return map("message", "Nastavenie bolo uložené.");
            case "/user/email/change":
                return emailChange(me, r);
            case "/census/questions":
                return census(me, r);
            case "/user/delete":
                me.deleted = true;
                sessions.values().removeIf(id -> id == me.id);
                r.setCookie = "SID=; Path=/; Max-Age=0";
                return map("message", "Účet bol zrušený.");
            case "/quicksearch":
                return quickSearch(me, r);
            case "/topsearch":
                return topSearch(me, r);
            case "/search/transform":
                List<Member> found = new ArrayList<>();
                for (String id : r.list("user_ids")) {
                    Member m = live(id);
                    if (m != null) {
                        found.add(m);
                    }
                }
                return map("persons", persons(found, me));
            case "/user/favorites":
                return map("accepted", persons(contacts(me, "accepted"), me), "received", persons(contacts(me, "received"), me),
                        "sent", persons(contacts(me, "sent"), me));
            case "/user/favorite":
                return favorite(me, r);
            case "/messages/spam":
                return post ? null : spam(me, r);
            case "/user/flower":
                return flower(me, r);
            case "/messages/conversations":
                return conversationList(me, r);
            case "/messages/message":
                return message(me, r);
            case "/message/create":
                return createMessage(me, r);
            case "/messages/delete":
                Long other = r.num("user_id");
                if (other == null) {
                    return map("error", NO_MEMBER);
                }
                for (Message message : messages) {
                    if (message.from == me.id && message.to == other) {
                        message.deletedBySender = true;
                    }
                    if (message.to == me.id && message.from == other) {
                        message.deletedByReceiver = true;
                    }
                }
                return map("message", "Konverzácia bola zmazaná.");
            default:
        }
        if (r.path.startsWith("/messages/conversations/")) {
            return conversation(me, r.path.substring("/messages/conversations/".length()), r.str("type"));
        }
        return null;
    }

    private Object login(StubServer.Req r) {
        if (!Constants.STOKEN.equals(r.str("stoken"))) {
            return map("failed", "stoken", "errorMessage", BAD_TOKEN);
        }
        Member member = byName(r.str("username"), false);
        if (member == null || !member.password.equals(r.str("password"))) {
            return map("failed", "login", "errorMessage", "Nesprávne meno alebo heslo.");
        }
        startSession(r, member);
        member.lastSeen = now();
        return map("person", person(member, member), "username", member.username,
                "last_incoming_event_date", lastIncomingEvent(member));
    }

    private Object dashboard(StubServer.Req r) {
        Member me = r.me;
        if (me == null) {
            return map("logged", false);
        }
        Sms phoneSms = me.phone == null ? null : sms.get(me.phone);
        return map("logged", true, "id", me.id, "username", me.username, "sex0", me.sex0, "sex1", me.sex1,
                "area", me.area, "age", me.age,
                "token", "true".equals(r.str("firebasetoken")) ? me.id + "." + letters(20) : null,
                "inbox_unread_count", unreadCount(me), "appeals_received_count", (long) contacts(me, "received").size(),
                "verified", me.verified, "sms_code", phoneSms == null ? null : phoneSms.code,
                "android_update_version_code", androidUpdateVersionCode);
    }

    // registration: step 4 validates and sets the word puzzle, step 5 checks its answer and asks
    // for the phone, step 6 checks the verified phone and creates the account

    private Object register(StubServer.Req r) {
        List<String> errors = new ArrayList<>();
        if (!Constants.STOKEN.equals(r.str("stoken"))) {
            errors.add("stoken");
        }
        String username = r.str("username") == null ? "" : r.str("username").trim();
        if (username.isEmpty() || byName(username, false) != null) {
            errors.add("username");
        }
        if (r.str("password") == null || r.str("password").isEmpty()) {
            errors.add("password");
        }
        Long sex0 = r.num("sex0");
        Long sex1 = r.num("sex1");
        Long area = r.num("area");
        Long age = r.num("age");
        if (sex0 == null || sex0 < 1 || sex0 > 2 || sex1 == null || sex1 < 1 || sex1 > 2) {
            errors.add("sex");
        }
        if (area == null || !((area >= 1 && area <= 8) || (area >= 101 && area <= 114))) {
            errors.add("area");
        }
        if (age == null || age < 18 || age > 99) {
            errors.add("age");
        }
        String email = r.str("email_address") == null ? "" : r.str("email_address").trim();
        if (!email.isEmpty() && (!validEmail(email) || byEmail(email) != null)) {
            errors.add("email_address");
        }
        Long step = r.num("step");
        if (step == null || step < 4 || step > 6) {
            errors.add("step");
        }
        if (!errors.isEmpty()) {
            return map("validation_errors", errors);
        }
        if (step == 4) {
            return newPoet(map("show_poet", true));
        }
        String token = r.str("poet_token");
        String answer = token == null ? null : poets.get(token);
        String given = r.str("poet_answer") == null ? "" : r.str("poet_answer").trim();
        if (answer == null || !answer.equalsIgnoreCase(given)) {
            poets.remove(token);
            if (step == 6) {
                errors.add("poet_answer");
                return map("validation_errors", errors);
            }
            return newPoet(map("show_poet", true, "ok_poet", false));
        }
        if (step == 5) {
            return map("ok_poet", true, "show_phone", true);
        }
        String phone = phone(r.str("phone"));
        Sms phoneSms = phone == null ? null : sms.get(phone);
        if (phoneSms == null || !phoneSms.verified || !phoneSms.code.equals(r.str("sms_code"))) {
            errors.add("sms_code");
        } else if (phoneOwner(phone) != null) {
            errors.add("phone");
        }
        if (!errors.isEmpty()) {
            return map("validation_errors", errors);
        }
        poets.remove(token);
        Member member = addMember(username, r.str("password"), sex0, sex1, area, age);
        member.email = email.isEmpty() ? null : email;
        member.phone = phone;
        startSession(r, member);
        return map("person", person(member, member));
    }

    /** Adds a new word puzzle to the reply: a proverb with three letters shown as '*'. */
    private Map<String, Object> newPoet(Map<String, Object> reply) {
        char[] query = VERSES[random.nextInt(VERSES.length)].toCharArray();
        TreeSet<Integer> hidden = new TreeSet<>();
        while (hidden.size() < 3) {
            int i = random.nextInt(query.length);
            if (query[i] >= 'a' && query[i] <= 'z') {
                hidden.add(i);
            }
        }
        StringBuilder answer = new StringBuilder();
        for (int i : hidden) {
            answer.append(query[i]);
            query[i] = '*';
        }
        String token = letters(16);
        poets.put(token, answer.toString());
        reply.put("poet_query", new String(query));
        reply.put("poet_token", token);
        return reply;
    }

    private Member phoneOwner(String phone) {
        for (Member member : members.values()) {
            if (!member.deleted && phone.equals(member.phone)) {
                return member;
            }
        }
        return null;
    }

    private Object sendSms(StubServer.Req r) {
        String phone = phone(r.str("phone"));
        if (!Constants.STOKEN.equals(r.str("stoken"))) {
            return map("error", BAD_TOKEN);
        }
        if (phone == null) {
            return map("error", "Nesprávne telefónne číslo.");
        }
        Member owner = phoneOwner(phone);
        if (owner != null) {
            return map("phone", phone, "username", owner.username);
        }
        Sms phoneSms = sms.get(phone);
        if (phoneSms != null && phoneSms.verified && phoneSms.code.equals(r.str("sms_code"))) {
            return map("phone", phone, "sms_code", phoneSms.code);
        }
        if (phoneSms != null) {
            return map("phone", phone, "sent_timestamp", phoneSms.sent);
        }
        phoneSms = new Sms();
        phoneSms.code = String.valueOf(1000 + random.nextInt(9000));
        phoneSms.sent = now();
        sms.put(phone, phoneSms);
        String signature = r.str("signature") == null ? "" : " " + r.str("signature");
        // No text message is sent. Where an SMS gateway would deliver the code to the phone, this
        // server only prints it to standard output, with the posted signature after it if one was
        // given. Someone reading that output has to pass the code to /register/verifysms.
        System.out.println("SMS to " + phone + ": Overovací kód: " + phoneSms.code + signature);
        return map("phone", phone);
    }

    private Object verifySms(StubServer.Req r) {
        String phone = phone(r.str("phone"));
        Sms phoneSms = phone == null ? null : sms.get(phone);
        String code = r.str("sms_code") == null ? "" : r.str("sms_code").trim();
        if (!Constants.STOKEN.equals(r.str("stoken")) || phoneSms == null || !phoneSms.code.equals(code)) {
            return map("error", "Nesprávny overovací kód.");
        }
        phoneSms.verified = true;
        return map("message", "Telefónne číslo je overené.");
    }

    // own account

    private Object profile(Member me, String id) {
        Member member = id == null ? me : live(id);
        if (member == null) {
            return map("error", NO_MEMBER);
        }
        Map<String, Object> reply = map("person", person(member, me));
        if (member != me) {
            me.visited.add(member.id);
        }
        return reply;
    }

    private Object edit(Member me, StubServer.Req r) {
        if (r.num("area") != null) {
            me.area = r.num("area");
        }
        if (r.num("age") != null) {
            me.age = r.num("age");
        }
        for (String attribute : Member.ATTRS) {
            Long value = r.num(attribute);
            if (value == null || value == 0) {
                me.attributes.remove(attribute);
            } else {
                me.attributes.put(attribute, value);
            }
        }
        me.region = r.nums("region");
        me.goal = r.nums("goal");
        me.about = r.str("about") == null ? "" : r.str("about").trim();
        return map("message", "Profil bol uložený.");
    }

    private Object userSearchEdit(Member me, StubServer.Req r) {
        for (String criterion : Member.SEARCH_LISTS) {
            me.search.put(criterion, r.nums("search_" + criterion));
        }
        for (String criterion : me.importance.keySet()) {
            Long importance = r.num("search_" + criterion + "_importance");
            if (importance != null) {
                me.importance.put(criterion, importance);
            }
        }
        me.searchAgeMin = r.num("search_age_min");
        me.searchAgeMax = r.num("search_age_max");
        me.searchHeightMin = r.num("search_height_min");
        me.searchHeightMax = r.num("search_height_max");
        return map("message", "Požiadavky boli uložené.");
    }

    static boolean validEmail(String email) {
        return email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    private Member byEmail(String email) {
        for (Member member : members.values()) {
            if (!member.deleted && email.equalsIgnoreCase(member.email)) {
                return member;
            }
        }
        return null;
    }

    private Object emailChange(Member me, StubServer.Req r) {
        if (!Constants.STOKEN.equals(r.str("stoken"))) {
            return map("error", BAD_TOKEN);
        }
        String email = r.str("email") == null ? null : r.str("email").trim();
        if (email != null) {
            if (!validEmail(email)) {
                return map("error", "Nesprávna e-mailová adresa.");
            }
            Member owner = byEmail(email);
            if (owner != null && owner != me) {
                return map("error", "Túto e-mailovú adresu už používa iný člen.");
            }
            if (!email.equalsIgnoreCase(me.email)) {
                me.email = email;
                me.verified = false;
            }
        }
        Long notifications = r.num("email_notifications");
        if (notifications != null) {
            me.newsletter = notifications == 2;
        }
        return map("message", "Nastavenia e-mailu boli uložené.");
    }

    /** Stores the posted answer if any; returns the unanswered questions (ids 1..5) and the answers. */
    private Object census(Member me, StubServer.Req r) {
        Long id = r.num("id");
        Long value = r.num("value");
        if (id != null && id >= 1 && id <= 5 && value != null && value >= 0) {
            Long importance = r.num("importance");
            Long privacy = r.num("privacy");
            me.census.put(id, new long[]{value, importance == null ? 2 : importance, privacy == null ? 1 : privacy});
        }
        List<Object> questions = new ArrayList<>();
        List<Object> answers = new ArrayList<>();
        for (long question = 1; question <= 5; question++) {
            long[] answer = me.census.get(question);
            if (answer == null) {
                questions.add(map("id", question));
            } else {
                answers.add(map("id", question, "value", answer[0], "importance", answer[1], "privacy", answer[2]));
            }
        }
        return map("questions", questions, "answers", answers);
    }

    // search

    /** Live members of the sex that `me` seeks, other than `me`. */
    private List<Member> candidates(Member me) {
        List<Member> list = new ArrayList<>();
        for (Member m : members.values()) {
            if (!m.deleted && m != me && m.sex0 == me.sex1) {
                list.add(m);
            }
        }
        return list;
    }

    /** All matching ids and the first 20 persons. */
    private Map<String, Object> searchReply(Map<String, Object> reply, List<Member> found, Member me) {
        List<String> ids = new ArrayList<>();
        for (Member m : found) {
            ids.add(String.valueOf(m.id));
        }
        reply.put("person_ids", ids);
        reply.put("persons", persons(found.subList(0, Math.min(20, found.size())), me));
        return reply;
    }

    private Object quickSearch(Member me, StubServer.Req r) {
        Long area = r.num("search_area");
        Long goal = r.num("goal");
        Long ageMin = r.num("search_age_min");
        Long ageMax = r.num("search_age_max");
        List<Member> found = new ArrayList<>();
        for (Member m : candidates(me)) {
            if ((area == null || area == 0 || m.area == area) && (goal == null || goal == 0 || m.goal.contains(goal))
                    && (ageMin == null || ageMin == 0 || m.age >= ageMin) && (ageMax == null || ageMax == 0 || m.age <= ageMax)) {
                found.add(m);
            }
        }
        // "new": the newest members first; otherwise the most recently active first
        boolean newest = "new".equals(r.str("type"));
        found.sort(Comparator.comparingLong((Member m) -> newest ? m.created : m.lastSeen).reversed());
        return searchReply(map(), found, me);
    }

    /** Members of the sought sex in the same country, best first by the chosen preference. */
    private Object topSearch(Member me, StubServer.Req r) {
        Long preference = r.num("preference");
        if (preference == null || !PREFERENCES.containsKey(preference)) {
            preference = 1L;
        }
        Map<Long, Double> scores = new HashMap<>();
        List<Member> found = new ArrayList<>();
        for (Member m : candidates(me)) {
            if ((m.area < 100) == (me.area < 100)) {
                double score = preference == 1 ? match(me, m) : preference == 2 ? match(m, me) : (match(me, m) + match(m, me)) / 2;
                scores.put(m.id, score);
                found.add(m);
            }
        }
        found.sort(Comparator.comparing((Member m) -> scores.get(m.id)).thenComparingLong(m -> m.lastSeen).reversed());
        return searchReply(map("preferences", PREFERENCES, "preference", preference), found, me);
    }

    // contacts

    private Object favorite(Member me, StubServer.Req r) {
        Member member = live(r.str("id"));
        if (member == null || member == me) {
            return map("error", NO_MEMBER);
        }
        if ("1".equals(r.str("value"))) {
            me.favorites.putIfAbsent(member.id, now());
        } else {
            me.favorites.remove(member.id);
        }
        return map("message", favours(me, member) && favours(member, me) ? "Výzva je prijatá." : "Uložené.");
    }

    private Object spam(Member me, StubServer.Req r) {
        Member member = live(r.str("user_id"));
        if (member == null || member == me) {
            return map("error", NO_MEMBER);
        }
        if ("add".equals(r.str("operation"))) {
            me.spam.add(member.id);
        } else if ("remove".equals(r.str("operation"))) {
            me.spam.remove(member.id);
        } else {
            return map("error", "Neznáma operácia.");
        }
        return map("message", "Uložené.");
    }

    /** One flower a day from one member to another. */
    private Object flower(Member me, StubServer.Req r) {
        Member member = live(r.str("id"));
        if (member == null || member == me) {
            return map("error", NO_MEMBER);
        }
        for (Message message : messages) {
            if (message.type == 1 && message.from == me.id && message.to == member.id && now() - message.date < 86400) {
                return map("error", "Kvetinu môžete tomuto členovi poslať znova až o 24 hodín.");
            }
        }
        addMessage(me, member, "Kvetina", "", 1);
        return map("message", "Kvetina bola odoslaná.");
    }

    // messages

    /** Newest conversations first, paged by the two offsets: start and count. */
    private Object conversationList(Member me, StubServer.Req r) {
        List<Map<String, Object>> previews = new ArrayList<>();
        for (List<Message> conversation : conversations(me).values()) {
            Map<String, Object> preview = preview(conversation.get(0), me);
            preview.put("count", conversation.size());
            previews.add(preview);
        }
        List<Long> offsets = r.nums("offset");
        int start = (int) Math.min(offsets.size() > 0 ? Math.max(0, offsets.get(0)) : 0, previews.size());
        int end = (int) Math.min(start + (offsets.size() > 1 ? offsets.get(1) : 20), previews.size());
        return map("conversations", previews.subList(start, end), "conversations_count", previews.size(),
                "inbox_unread_count", unreadCount(me));
    }

    /**
     * "last": the 10 newest messages, "all": every one. The newest and the unread received ones are
     * given in full (they are shown open) and become read.
     */
    private Object conversation(Member me, String userId, String type) {
        Long otherId = parse(userId);
        Member other = otherId == null ? null : members.get(otherId);
        List<Message> all = other == null ? new ArrayList<>() : conversations(me).getOrDefault(other.id, new ArrayList<>());
        List<Message> shown = "all".equals(type) ? all : all.subList(0, Math.min(10, all.size()));
        List<Map<String, Object>> full = new ArrayList<>();
        List<Map<String, Object>> previews = new ArrayList<>();
        for (int i = 0; i < shown.size(); i++) {
            Message message = shown.get(i);
            if (i == 0 || (message.to == me.id && !message.read)) {
                if (message.to == me.id) {
                    message.read = true;
                }
                full.add(fullMessage(message));
            }
            previews.add(preview(message, me));
        }
        Map<String, Object> person = other == null ? null : map("id", String.valueOf(other.id), "username", other.username,
                "sex0", other.sex0, "age", other.age, "removed", other.deleted);
        return map("previews", previews, "messages", full, "messages_count", all.size(), "person", person);
    }

    /** One message in full (marked read when received); null (404) when it is not the member's. */
    private Object message(Member me, StubServer.Req r) {
        Long id = r.num("message_id");
        for (Message message : messages) {
            if (id != null && message.id == id && message.visibleTo(me.id)) {
                if (message.to == me.id) {
                    message.read = true;
                }
                return map("message", fullMessage(message), "person", person(members.get(message.partner(me.id)), me));
            }
        }
        return null;
    }

    private Object createMessage(Member me, StubServer.Req r) {
        Member member = live(r.str("user_id"));
        String text = r.str("message") == null ? "" : r.str("message").trim();
        if (text.isEmpty()) {
            return map("error", "Správa je prázdna.");
        }
        if (member == null || member == me) {
            return map("error", "Tento člen už neexistuje.");
        }
        addMessage(me, member, r.str("subject") == null ? "" : r.str("subject"), text, 0);
        return map("message", "Správa bola odoslaná.");
    }
}

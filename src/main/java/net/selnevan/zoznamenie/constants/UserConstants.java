/*
 * Builds the numbered choice lists used by the profile, search and census screens, and converts
 * between keys and texts. Most lists come from list(), which turns a text array into keys 1..n and
 * can put a key 0 choice first, so a text's key is its array position plus one. numbers() makes
 * each key equal to its number, and areas give Czech regions keys from 101 up. The static helpers
 * bind these lists to spinners, select a choice by key, read back the selected key and turn keys
 * into display text.
 */
package net.selnevan.zoznamenie.constants;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import net.selnevan.zoznamenie.gui.multispinnersearch.MultiSpinnerSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The choice lists of the profile and search screens. Keys never change: the server stores them.
 * Lists built with {@code true} start with key 0 ("not set" / "any").
 */
public class UserConstants {

    /**
     * Made lazily by get(). The object holds no state, so one instance serves all callers.
     */
    private static UserConstants instance;

    /**
     * The key 0 text of most lists built with empty set to true.
     */
    private static final String NOT_SET = "nezadané";

    /**
     * Keys 1..8 in array order. Appending keeps existing keys, but inserting or reordering changes
     * what stored keys mean.
     */
    private static final String[] AREAS_SK = {"Bratislavský kraj", "Trnavský kraj", "Trenčiansky kraj",
            "Nitriansky kraj", "Žilinský kraj", "Banskobystrický kraj", "Prešovský kraj", "Košický kraj"};
    /**
     * Keys 101..114, given by position in getSelectionArea, so the same ordering rule holds.
     */
    private static final String[] AREAS_CZ = {"Praha", "Stredočeský kraj", "Juhočeský kraj", "Plzenský kraj",
            "Karlovarský kraj", "Ústecký kraj", "Liberecký kraj", "Královohradecký kraj", "Pardubický kraj",
            "Kraj Vysočina", "Juhomoravský kraj", "Olomoucký kraj", "Zlínsky kraj", "Moravskosliezsky kraj"};
    /**
     * Forty regions with keys 1..40. As with every array fed to list(), only appending keeps
     * stored keys valid.
     */
    private static final String[] REGIONS = {"Bratislava", "Trnava", "Trenčín", "Nitra", "Žilina",
            "Banská Bystrica", "Prešov", "Košice", "Piešťany", "Senica", "Dunajská Streda", "Komárno",
            "Nové Zámky", "Levice", "Považská Bystrica", "Prievidza", "Martin", "Ružomberok",
            "Liptovský Mikuláš", "Zvolen", "Lučenec", "Rožňava", "Poprad", "Bardejov", "Humenné",
            "Michalovce", "Spišská Nová Ves", "Praha", "Brno", "Ostrava", "Plzeň", "Olomouc", "Liberec",
            "České Budějovice", "Hradec Králové", "Pardubice", "Zlín", "Jihlava", "Karlovy Vary",
            "Ústí nad Labem"};
    private static final String[] GOALS = {"priateľstvo", "vážny vzťah", "manželstvo", "flirt",
            "spoločné aktivity", "dopisovanie"};
    private static final String[] FAMILY = {"slobodný/á", "ženatý/vydatá", "odlúčený/á", "rozvedený/á",
            "vdovec/vdova"};
    /**
     * Same length and order as FAMILY and FAMILY_WOMAN, so a stored key names the same status
     * whichever wording is shown.
     */
    private static final String[] FAMILY_MAN = {"slobodný", "ženatý", "odlúčený", "rozvedený", "vdovec"};
    private static final String[] FAMILY_WOMAN = {"slobodná", "vydatá", "odlúčená", "rozvedená", "vdova"};
    private static final String[] CHILDREN = {"nemám", "mám, žijú so mnou", "mám, nežijú so mnou",
            "nemám, ale chcem"};
    private static final String[] BODY = {"štíhla", "atletická", "priemerná", "pri tele", "silnejšia"};
    private static final String[] HAIR = {"blond", "hnedé", "čierne", "ryšavé", "sivé", "bez vlasov"};
    private static final String[] SCHOOL = {"základné", "stredné bez maturity", "stredné s maturitou",
            "vyššie odborné", "vysokoškolské"};
    private static final String[] RELIGION = {"rímskokatolícke", "evanjelické", "gréckokatolícke",
            "pravoslávne", "iné", "bez vyznania"};
    private static final String[] NATION = {"slovenská", "česká", "maďarská", "rómska", "rusínska", "iná"};
    private static final String[] SMOKE = {"nefajčím", "príležitostne", "pravidelne", "snažím sa prestať"};
    private static final String[] ALCOHOL = {"nepijem", "príležitostne", "v spoločnosti", "pravidelne"};
    private static final String[] DIET = {"bez obmedzení", "vegetariánska", "vegánska", "iná"};
    private static final String[] SPORT = {"nešportujem", "príležitostne", "pravidelne", "závodne"};

    /**
     * The context is not used; once created, every call returns the same object.
     */
    public static UserConstants get(Context context) {
        if (instance == null) {
            instance = new UserConstants();
        }
        return instance;
    }

    /** Keys 1..n for the texts, after a key 0 choice when emptyText is not null. */
    private static List<ChoiceItem> list(String emptyText, String... values) {
        List<ChoiceItem> items = new ArrayList<>();
        // Key 0 is added only when emptyText is not null, and the texts get keys 1..n either way.
        // Example: list(null, "a", "b") gives 1 "a" and 2 "b", while list("x", "a", "b") first
        // adds 0 "x".
        if (emptyText != null) {
            items.add(new ChoiceItem(0L, emptyText));
        }
        for (int i = 0; i < values.length; i++) {
            items.add(new ChoiceItem((long) (i + 1), values[i]));
        }
        return items;
    }

    private static List<ChoiceItem> numbers(String emptyText, int from, int to) {
        // Starts from list() with no texts, which is either empty or holds only key 0; the keys
        // that follow equal their numbers. Example: getSelectionAge(true) has key 0 and then
        // 18..99, 83 choices in all.
        List<ChoiceItem> items = list(emptyText);
        for (long i = from; i <= to; i++) {
            items.add(new ChoiceItem(i, String.valueOf(i)));
        }
        return items;
    }

    public List<ChoiceItem> getSelectionArea(boolean empty) {
        // The Slovak areas take keys 1..8, then the Czech ones are appended with keys 101 plus
        // their index, so "Praha" is 101 and the last Czech area is 114. With empty set, key 0
        // comes first, giving 23 choices in all.
        List<ChoiceItem> items = list(empty ? "všetky kraje" : null, AREAS_SK);
        for (int i = 0; i < AREAS_CZ.length; i++) {
            items.add(new ChoiceItem((long) (101 + i), AREAS_CZ[i]));
        }
        return items;
    }

    public List<ChoiceItem> getSelectionRegion(boolean empty) {
        return list(empty ? NOT_SET : null, REGIONS);
    }

    public List<ChoiceItem> getSelectionGoal(boolean empty) {
        return list(empty ? "akýkoľvek cieľ" : null, GOALS);
    }

    public List<ChoiceItem> getSelectionAge(boolean empty) {
        return numbers(empty ? "nezadaný" : null, 18, 99);
    }

    public List<ChoiceItem> getSelectionHeight(boolean empty) {
        // This gives 101 choices, from 130 to 230. Key 0 cannot clash with them, because the range
        // starts far above it.
        return numbers(empty ? NOT_SET : null, 130, 230);
    }

    public List<ChoiceItem> getSelectionFamily(boolean empty) {
        return list(empty ? NOT_SET : null, FAMILY);
    }

    /** Family status worded for sex 1 (man) or 2 (woman); any other sex gets both forms. */
    public List<ChoiceItem> getSelectionFamilyWithGender(boolean empty, Long sex) {
        // Calling equals on the constant makes a null sex fall through to the neutral wording
        // instead of throwing.
        if (Long.valueOf(1L).equals(sex)) {
            return list(empty ? NOT_SET : null, FAMILY_MAN);
        }
        if (Long.valueOf(2L).equals(sex)) {
            return list(empty ? NOT_SET : null, FAMILY_WOMAN);
        }
        return getSelectionFamily(empty);
    }

    public List<ChoiceItem> getSelectionChildren(boolean empty) {
        return list(empty ? NOT_SET : null, CHILDREN);
    }

    public List<ChoiceItem> getSelectionBody(boolean empty) {
        return list(empty ? NOT_SET : null, BODY);
    }

    public List<ChoiceItem> getSelectionHair(boolean empty) {
        return list(empty ? NOT_SET : null, HAIR);
    }

    public List<ChoiceItem> getSelectionSchool(boolean empty) {
        return list(empty ? NOT_SET : null, SCHOOL);
    }

    public List<ChoiceItem> getSelectionReligion(boolean empty) {
        return list(empty ? NOT_SET : null, RELIGION);
    }

    public List<ChoiceItem> getSelectionNation(boolean empty) {
        return list(empty ? NOT_SET : null, NATION);
    }

    public List<ChoiceItem> getSelectionSmoke(boolean empty) {
        return list(empty ? NOT_SET : null, SMOKE);
    }

    public List<ChoiceItem> getSelectionAlcohol(boolean empty) {
        return list(empty ? NOT_SET : null, ALCOHOL);
    }

    public List<ChoiceItem> getSelectionDiet(boolean empty) {
        return list(empty ? NOT_SET : null, DIET);
    }

    public List<ChoiceItem> getSelectionSport(boolean empty) {
        return list(empty ? NOT_SET : null, SPORT);
    }

    public List<ChoiceItem> getSelectionSex0() {
        return list(null, "som muž", "som žena");
    }

    public List<ChoiceItem> getSelectionSex1() {
        return list(null, "hľadám muža", "hľadám ženu");
    }

    public List<ChoiceItem> getSelectionImportance() {
        // The first text is passed as emptyText, so it becomes key 0 and the rest become 1..3.
        // Unlike most lists, this one always has a key 0.
        return list("nezáleží", "málo dôležité", "dôležité", "veľmi dôležité");
    }

    public List<ChoiceItem> getCensusImportance() {
        return list("nedôležité", "málo dôležité", "dôležité", "veľmi dôležité");
    }

    public List<ChoiceItem> getCensusPrivacy(Context context) {
        List<ChoiceItem> items = new ArrayList<>();
        // Keys 0..2 are fixed here; the context is not used.
        items.add(new ChoiceItem(0L, "vidí každý"));
        items.add(new ChoiceItem(1L, "vidia len prihlásení"));
        items.add(new ChoiceItem(2L, "nevidí nikto"));
        return items;
    }

    public Map<Long, String> getCensusPrivacyMap(Context context) {
        // Built from getCensusPrivacy, so each key maps to the same text the spinner shows.
        Map<Long, String> map = new HashMap<>();
        for (ChoiceItem item : getCensusPrivacy(context)) {
            map.put(item.getKey(), item.getValue());
        }
        return map;
    }

    public Map<Long, CensusQuestion> getCensusQuestions() {
        // LinkedHashMap keeps insertion order, so iteration runs through questions 1 to 5 in turn.
        // Each question's map key equals its order.
        Map<Long, CensusQuestion> questions = new LinkedHashMap<>();
        questions.put(1L, new CensusQuestion("Chceš mať v budúcnosti deti?", 1L,
                "áno", "skôr áno", "skôr nie", "nie"));
        questions.put(2L, new CensusQuestion("Ako najradšej tráviš víkend?", 2L,
                "doma v pokoji", "v prírode", "s priateľmi v meste", "na cestách"));
        questions.put(3L, new CensusQuestion("Chcel(a) by si mať doma zviera?", 3L,
                "áno, psa", "áno, mačku", "iné zviera", "nie"));
        questions.put(4L, new CensusQuestion("Aké dôležité je pre teba náboženstvo?", 4L,
                "veľmi dôležité", "trochu", "vôbec nie"));
        questions.put(5L, new CensusQuestion("Kde by si chcel(a) žiť?", 5L,
                "vo veľkom meste", "v menšom meste", "na vidieku", "v zahraničí", "je mi to jedno"));
        return questions;
    }

    /** Slovak areas have keys below 100, Czech ones above. */
    public boolean hasSameCountry(Long area1, Long area2) {
        // Both areas must be non-null, since the comparison unboxes them; key 0 counts as Slovak.
        // Example: 3 and 105 give true == false, so false, while 101 and 114 give false == false,
        // so true.
        return (area1 < 100) == (area2 < 100);
    }

    public String areaToName(Long area) {
        // Uses the list without key 0, so key 0, null or any unknown key gives "".
        return getValue(getSelectionArea(false), area);
    }

    public static void setSpinnerValues(Spinner spinner, Context context, List<ChoiceItem> items) {
        ArrayAdapter<ChoiceItem> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /** Selects the choice with the given key; an unknown or null key leaves the selection. */
    public static void setSpinnerValue(Spinner spinner, List<ChoiceItem> items, Long value) {
        for (int i = 0; i < items.size(); i++) {
            // The first choice with a matching key wins. Keys from list(), numbers() and
            // getSelectionArea are unique within one list.
            if (items.get(i).getKey().equals(value)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /** As above, selecting defaultValue when value is null. */
    public static void setSpinnerValue(Spinner spinner, List<ChoiceItem> items, Long value, Long defaultValue) {
        // Only null is replaced; a non-null key missing from the list still leaves the selection
        // as it is.
        setSpinnerValue(spinner, items, value == null ? defaultValue : value);
    }

    public static Long getSelectedKey(Spinner spinner) {
        // The spinner needs a selected item and a ChoiceItem adapter, as setSpinnerValues sets up;
        // otherwise the cast or the getKey call fails.
        return ((ChoiceItem) spinner.getSelectedItem()).getKey();
    }

    /** The text of the choice with the given key, or null when there is none. */
    public static String getSelectedString(Long key, List<ChoiceItem> items) {
        for (ChoiceItem item : items) {
            // getKey() is called on the item, so a null key argument simply matches nothing and
            // gives null.
            if (item.getKey().equals(key)) {
                return item.getValue();
            }
        }
        return null;
    }

    /** The text of the choice with the given key, or "" when there is none. */
    public static String getValue(List<ChoiceItem> items, Long key) {
        String value = getSelectedString(key, items);
        return value == null ? "" : value;
    }

    /** The texts of the choices with the given keys, joined with ", ". */
    public static String getValueList(List<ChoiceItem> items, List<Long> keys) {
        List<String> names = new ArrayList<>();
        if (keys != null) {
            for (Long key : keys) {
                String value = getSelectedString(key, items);
                // Unknown keys are dropped rather than shown as blanks. Example: keys 1, 3 and 99
                // on getSelectionGoal(false) give its first and third texts joined by a comma, and
                // a null key list gives "".
                if (value != null) {
                    names.add(value);
                }
            }
        }
        return TextUtils.join(", ", names);
    }

    public static void setSpinnerSearchValues(MultiSpinnerSearch spinner, Context context, List<ChoiceItem> items,
                                              List<Long> selectedIds, int limit, boolean searchBox) {
        // The context is not used. Items, preselected ids, limit and searchBox go straight to
        // MultiSpinnerSearch.setItems.
        spinner.setItems(items, selectedIds, limit, searchBox);
    }
}

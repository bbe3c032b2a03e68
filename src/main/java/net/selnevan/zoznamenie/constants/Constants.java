package net.selnevan.zoznamenie.constants;

public class Constants {

    /**
     * The app's own token, sent with login, registration, SMS and e-mail change requests.
     */
    public static final String STOKEN = "a7Qm3xK9pT2w";
}

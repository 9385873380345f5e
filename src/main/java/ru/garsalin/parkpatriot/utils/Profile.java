/*
 * A singleton over the private "profile" preferences that holds two separate accounts: a
 * participant's token and person id, and a visitor's e-mail, name, key, e-mail confirmation and
 * ticket. Each setter writes its whole group in one editor, and each reset removes that group's
 * keys, so the defaults of null, 0 and false mean logged out. getLangId maps the device language
 * to the service's ids.
 */
package ru.garsalin.parkpatriot.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The logged-in visitor's and participant's account data, kept in the shared preferences.
 */
public class Profile {
    private static final String PREFERENCES = "profile";
    private static final String TOKEN = "token";
    private static final String PERSON_ID = "personId";
    private static final String EMAIL = "email";
    private static final String VISITOR_NAME = "visitorName";
    private static final String VISITOR_KEY = "visitorKey";
    private static final String VISITOR_CONFIRMED = "visitorConfirmed";
    private static final String VISITOR_TICKET = "visitorTicket";

    /**
     * The service's language ids.
     */
    private static final int LANG_RU = 1;
    private static final int LANG_EN = 2;

    private static Profile sInstance;

    private final SharedPreferences mPreferences;

    /**
     * Keeps the application context, not the caller's, so the singleton holds no activity alive;
     * it is synchronized so that concurrent first calls share one instance.
     */
    public static synchronized Profile getInstance(Context context) {
        if (sInstance == null)
            sInstance = new Profile(context.getApplicationContext());
        return sInstance;
    }

    private Profile(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The participant's token; null when no participant is logged in.
     */
    public String getToken() {
        return mPreferences.getString(TOKEN, null);
    }

    /**
     * The participant's person id; 0 when no participant is logged in.
     */
    public int getPersonId() {
        return mPreferences.getInt(PERSON_ID, 0);
    }

    public void setPersonAccountData(String token, int personId) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getter already sees the change.
        mPreferences.edit().putString(TOKEN, token).putInt(PERSON_ID, personId).apply();
    }

    public void resetPersonAccountData() {
        mPreferences.edit().remove(TOKEN).remove(PERSON_ID).apply();
    }

    /**
     * The visitor's e-mail; null when no visitor is logged in.
     */
    public String getEmail() {
        return mPreferences.getString(EMAIL, null);
    }

    public String getVisitorName() {
        return mPreferences.getString(VISITOR_NAME, null);
    }

    public String getVisitorKey() {
        return mPreferences.getString(VISITOR_KEY, null);
    }

    public void setVisitorAccountData(String email, String name, String authKey) {
        mPreferences.edit().putString(EMAIL, email).putString(VISITOR_NAME, name)
                .putString(VISITOR_KEY, authKey).apply();
    }

    public void resetVisitorAccountData() {
        // Logging the visitor out also clears the confirmation flag and the ticket, which
        // setVisitorAccountData does not set.
        mPreferences.edit().remove(EMAIL).remove(VISITOR_NAME).remove(VISITOR_KEY)
                .remove(VISITOR_CONFIRMED).remove(VISITOR_TICKET).apply();
    }

    public boolean isVisitorEmailConfirmed() {
        return mPreferences.getBoolean(VISITOR_CONFIRMED, false);
    }

    public void setVisitorEmailConfirmed(boolean confirmed) {
        mPreferences.edit().putBoolean(VISITOR_CONFIRMED, confirmed).apply();
    }

    public String getVisitorTicket() {
        return mPreferences.getString(VISITOR_TICKET, null);
    }

    public void setVisitorTicket(String ticket) {
        mPreferences.edit().putString(VISITOR_TICKET, ticket).apply();
    }

    public int getLangId() {
        // Only Russian gives LANG_RU; every other language, German for example, falls back to
        // LANG_EN.
        return Locale.getDefault().getLanguage().equals("ru") ? LANG_RU : LANG_EN;
    }
}

package com.zenrivio.app.CurrentVersion.Helpers;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The signed-in user and the app-wide flags that the screens share. The token keeps its "JWT "
 * prefix, as refreshToken stores it.
 */
public class UserProfile {
    public static String token = "";
    public static String userId = "";
    public static String email = "";
    public static String manager = "";
    public static String userOrigin = "";

    public static boolean needBookingReload = false;
    public static boolean needBookingDetailsReload = false;
    public static boolean needPropertyReload = false;
    public static boolean needDocumentReload = false;
    public static String bookingDetailsUpdatedID = "";

    public static boolean filtersChanges = false;
    public static String searchByTime = "";
    public static String searchByStatus = "";

    public static final SimpleDateFormat sdfEuropean = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    public static final SimpleDateFormat sdfAmerican = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static String getToken() {
        return token;
    }

    public static void setToken(String newToken) {
        token = newToken;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getEmail() {
        return email;
    }

    /** The id of the user's manager, "" when there is none. */
    public static String getManager() {
        return manager == null ? "" : manager;
    }

    public static String getUserOrigin() {
        return userOrigin;
    }
}

/*
 * Wraps one private preferences file behind static getters and setters, each call fetching the
 * file and committing its own edit with apply. Keys group into theme, refresh time, membership,
 * sleep timer, account and flags; every getter supplies a default for an absent key, so fresh
 * installs read 0, false or null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmenix.fm.model.ThemeModel;
import com.galmenix.fm.model.UserModel;

/**
 * The app's own settings and account state, kept in one private preferences file.
 */
public class PreferenceHelper {
    /**
     * All values share this file; renaming it orphans every stored setting.
     */
    private static final String PREF_FILE = "xradio_prefs";

    /**
     * Each key must be read with the same type it was written with; getInt on a key stored as a
     * long throws ClassCastException.
     */
    private static final String KEY_THEME_ID = "theme_id";
    private static final String KEY_START_COLOR = "theme_start_color";
    private static final String KEY_END_COLOR = "theme_end_color";
    private static final String KEY_THEME_BG = "theme_background";
    private static final String KEY_LAST_UPDATE = "last_update";
    private static final String KEY_MEMBER_LEVEL = "member_level";
    private static final String KEY_SLEEP_TIMER = "sleep_timer";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_AVATAR = "user_avatar";
    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_RATED = "rated";
    private static final String KEY_REVIEWED = "reviewed";
    private static final String KEY_APP_RUNNING = "app_running";

    /**
     * The platform caches the instance per file name, so calling this on every access does not
     * reread the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Stores the chosen theme: its id, gradient colours and background image resolved against urlEndPoint.
     */
    public static void applyTheme(Context context, ThemeModel model, String urlEndPoint) {
        if (model == null)
            return;
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new theme; the id is narrowed to int because it is stored with
        // putInt and read back with getInt.
        prefs(context).edit()
                .putInt(KEY_THEME_ID, (int) model.getId())
                .putString(KEY_START_COLOR, model.getStartColor())
                .putString(KEY_END_COLOR, model.getEndColor())
                .putString(KEY_THEME_BG, model.getArtWork(urlEndPoint))
                .apply();
    }

    /**
     * 0 when no theme is stored.
     */
    public static int getThemeId(Context context) {
        return prefs(context).getInt(KEY_THEME_ID, 0);
    }

    public static String getStartColor(Context context) {
        // Colours are stored as the strings the theme gives, unparsed; null when no theme was
        // applied.
        return prefs(context).getString(KEY_START_COLOR, null);
    }

    public static String getEndColor(Context context) {
        return prefs(context).getString(KEY_END_COLOR, null);
    }

    /**
     * The stored theme's background image URL, or null.
     */
    public static String getThemeBackground(Context context) {
        return prefs(context).getString(KEY_THEME_BG, null);
    }

    /**
     * Time of the last data refresh in milliseconds, 0 when never.
     */
    public static long getLastUpdate(Context context) {
        // Read as a long, so the value fits milliseconds since the epoch.
        return prefs(context).getLong(KEY_LAST_UPDATE, 0);
    }

    public static void setLastUpdate(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_UPDATE, time).apply();
    }

    /**
     * 0 for a free user, else one of AppConstants.MEMBER_LEVELS.
     */
    public static int getMemberLevel(Context context) {
        return prefs(context).getInt(KEY_MEMBER_LEVEL, 0);
    }

    public static void setMemberLevel(Context context, int level) {
        prefs(context).edit().putInt(KEY_MEMBER_LEVEL, level).apply();
    }

    /**
     * Sleep timer in minutes, 0 when off.
     */
    public static int getSleepTimer(Context context) {
        // 0 doubles as off, so a zero-minute timer cannot be stored as on.
        return prefs(context).getInt(KEY_SLEEP_TIMER, 0);
    }

    public static void setSleepTimer(Context context, int minutes) {
        prefs(context).edit().putInt(KEY_SLEEP_TIMER, minutes).apply();
    }

    /**
     * True when an account id and token are stored.
     */
    public static boolean isLoggedIn(Context context) {
        // Both checks must pass, e.g. id 12 with a null token or id 0 with a token both count as
        // signed out.
        return getUserId(context) > 0 && !TextUtils.isEmpty(getToken(context));
    }

    /**
     * Stores the signed-in account.
     */
    public static void saveLogin(Context context, UserModel user) {
        if (user == null)
            return;
        // The whole account is written in one edit, so the id and token appear together.
        prefs(context).edit()
                .putLong(KEY_USER_ID, user.getId())
                .putString(KEY_USER_NAME, user.getName())
                .putString(KEY_USER_EMAIL, user.getEmail())
                .putString(KEY_USER_AVATAR, user.getAvatar())
                .putString(KEY_TOKEN, user.getToken())
                .apply();
    }

    /**
     * 0 when nobody is signed in.
     */
    public static long getUserId(Context context) {
        // Read as a long to match saveLogin's putLong.
        return prefs(context).getLong(KEY_USER_ID, 0);
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    /**
     * The account name; with useEmail, the e-mail when there is no name.
     */
    public static String getUserName(Context context, boolean useEmail) {
        String name = prefs(context).getString(KEY_USER_NAME, null);
        // An empty name with useEmail returns the stored e-mail, which may itself be null; without
        // useEmail an empty name comes back as stored.
        if (TextUtils.isEmpty(name) && useEmail)
            return prefs(context).getString(KEY_USER_EMAIL, null);
        return name;
    }

    public static String getAvatarUrl(Context context) {
        return prefs(context).getString(KEY_USER_AVATAR, null);
    }

    /**
     * Forgets the signed-in account.
     */
    public static void clearLogin(Context context) {
        // Only the account keys go; theme, member level, sleep timer and the rated and reviewed
        // flags stay.
        prefs(context).edit()
                .remove(KEY_USER_ID)
                .remove(KEY_USER_NAME)
                .remove(KEY_USER_EMAIL)
                .remove(KEY_USER_AVATAR)
                .remove(KEY_TOKEN)
                .apply();
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean(KEY_RATED, false);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean(KEY_RATED, rated).apply();
    }

    public static boolean isReviewed(Context context) {
        return prefs(context).getBoolean(KEY_REVIEWED, false);
    }

    public static void setReviewed(Context context, boolean reviewed) {
        prefs(context).edit().putBoolean(KEY_REVIEWED, reviewed).apply();
    }

    /**
     * Set while a main screen is open.
     */
    public static void setAppRunning(Context context, boolean running) {
        // Stored like the other flags, so it survives a process restart until set false.
        prefs(context).edit().putBoolean(KEY_APP_RUNNING, running).apply();
    }
}

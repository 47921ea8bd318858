/*
 * Holds string key constants in two groups: user-profile fields such as id, mobile, name and
 * avatar URL, and access-token fields such as token type, creation time and lifetime.
 */
package cn.com.evsano.common.prefs;

public class UserProfileKeys {
    public static final String profileIdKey = "profile_id";
    public static final String networkKey = "network";
    public static final String countryCodeKey = "country_code";
    public static final String mobileKey = "mobile";
    public static final String nameKey = "name";
    public static final String genderKey = "gender";
    public static final String headImageUrlKey = "head_image_url";
    public static final String miscKey = "misc";

    /**
     * The token-related keys, kept apart from the profile keys above.
     */
    public static final String accessTokenKey = "access_token";
    public static final String tokenTypeKey = "token_type";
    public static final String createdAtKey = "created_at";
    public static final String expiresInKey = "expires_in";
    public static final String userIdKey = "user_id";

}

package com.pelvotix.eddmapspro.login;

/**
 * The signed-in user, as the sign-in service answers it. AccountUtils keeps it as JSON in the
 * default SharedPreferences; HttpInterceptor replaces the tokens when it refreshes them.
 */
public class Account {
    public int id;
    public String name;
    public String email;
    public String token;
    public String refreshToken;
    public String expiryDate;
}

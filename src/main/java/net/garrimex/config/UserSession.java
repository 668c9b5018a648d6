package net.garrimex.config;

/**
 * The signed-in user's token, sent as "authentication: Bearer <token>" while set.
 */
public class UserSession {
    public static String token;
}

package com.ucweb.union.net.client;

/**
 * The User-Agent sent with every request; NetStartupTask sets it at start.
 */
public final class ClientInfo {
    /**
     * Null until NetStartupTask fills it. Setting it back to null makes the next start fill it
     * again.
     */
    private static String userAgent;

    private ClientInfo() {
    }

    public static String userAgent() {
        return userAgent;
    }

    public static void setUserAgent(final String agent) {
        userAgent = agent;
    }
}

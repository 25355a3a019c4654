package com.welvedex.mineschem;

public class MineSchemModAuthHolder {
    private static String token = null;
    private static String userId = null;

    public static String getToken() { return token; }
    public static void setToken(String t) { token = t; }
    public static String getUserId() { return userId; }
    public static void setUserId(String id) { userId = id; }
}

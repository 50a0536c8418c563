// Stand-in for the LanviZa analytics SDK's entry class (not served): it keeps the signed-in
// user's id, and sends nothing.
package com.lanviza;

public class LanviZa {
    private static String userId;

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }
}

/*
 * Holds one custom permission name as a string constant for code lookups.
 */
package com.miremex.tmallgouwu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.miremex.tmallgouwu.permission.JPUSH_MESSAGE";
    }
}

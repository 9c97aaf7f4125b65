/*
 * Holds one process-wide identifier string that any code may read or replace.
 */
package com.galravex.lib.oaid;

public class OAIDConstants {
    /**
     * Empty until something sets it.
     */
    public static String OAID = "";
}

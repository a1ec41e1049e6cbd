/*
 * Shared configuration values: the server base address copied from the build config, network read
 * and connect timeouts, and the local database name.
 */
package net.belvezo.eintranetgpstracker;

public final class Constants {
    public static final String URL_BASE = BuildConfig.URL_BASE;

    public static final int READ_TIMEOUT = 30000;
    public static final int CONNECT_TIMEOUT = 30000;

    public final static String DATABASE_NAME = "positions_database";
}

package com.torrobex.sdk.config;

/**
 * Where the SDK patch updates come from, and whether the SDK logs and shows what it does.
 */
public class Environment2 {
    public static String baseUrl = "http://sdk.update.example/sdkpatch";

    public static boolean isDevelopment = false;
}

package com.torrobex.sdk.config;

/**
 * The lowest version of the patch's SDK API (I2WSDKAPI.getVersion) that these bridges can drive.
 */
public class Versions {
    public static int apiVersionCode = 3;
}

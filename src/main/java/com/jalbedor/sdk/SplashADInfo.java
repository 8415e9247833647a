package com.jalbedor.sdk;

/**
 * A splash ad's data, handed to AdCallBack.adSuccess.
 */
public class SplashADInfo {
}

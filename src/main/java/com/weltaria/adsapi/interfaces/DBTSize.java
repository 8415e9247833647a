package com.weltaria.adsapi.interfaces;

/**
 * The banner's display size, as DBTBView holds it; nothing reads its members.
 */
public interface DBTSize {
}

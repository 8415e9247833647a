package com.torrobex.sdk;

/**
 * An ad placement's public face; the listeners are told which ad an event belongs to.
 */
public interface Ad {
    void loadAd();

    void destroy();
}

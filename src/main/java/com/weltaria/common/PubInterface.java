package com.weltaria.common;

/**
 * Marker of the framework's public helpers.
 */
public interface PubInterface {
}

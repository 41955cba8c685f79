package com.lorrazo.africanlegends;

/**
 * What the game asks of the platform it runs on; each platform hands the game its own.
 */
public interface PlatformResolver {
}

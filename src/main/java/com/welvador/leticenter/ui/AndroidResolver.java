package com.welvador.leticenter.ui;

import com.lorrazo.africanlegends.PlatformResolver;

/**
 * The game's platform resolver on Android.
 */
public class AndroidResolver implements PlatformResolver {
}

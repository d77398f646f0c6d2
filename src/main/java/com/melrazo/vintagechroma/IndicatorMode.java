/*
 * Selects the number base for a channel row's value text.
 */
package com.melrazo.vintagechroma;

/** How a channel row shows its value: decimal or hexadecimal text. */
public enum IndicatorMode {
    DECIMAL, HEX
}

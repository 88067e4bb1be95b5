/*
 * Four color picker modes as a plain enum with no behavior.
 */
package com.fenvara.homepluslight.tools;

public enum ColorPickerMode {
    COLOR_FULL,
    COLOR_WARM_COLD,
    COLOR_BLACK_WHITE,
    COLOR_WHEEL,
}

/*
 * A package-wide static flag, false until something sets it true.
 */
package com.teltavan.tronlightbikegame;

class GameState {
    /** Set once initSharedVariables has run. */
    static boolean initialized;
}

/*
 * Stand-in for the card reader's PIN module interface (a device-side vendor library that can't be had here).
 */
package com.nfc.inter;

public interface RZM {

    /** Combines the first {@code len} bytes of {@code data} with the PIN and answers the result. */
    byte[] RZM_ShuRu(short len, byte[] data, byte[] pin);
}

/*
 * Stand-in for the card reader's PIN module (a device-side vendor library that can't be had here):
 * its result is the first len bytes of the data followed by the PIN bytes.
 */
package com.nfc.impl;

import com.nfc.inter.RZM;

import java.util.Arrays;

public class RZMImpl implements RZM {

    @Override
    public byte[] RZM_ShuRu(short len, byte[] data, byte[] pin) {
        byte[] result = Arrays.copyOf(data, len + pin.length);
        System.arraycopy(pin, 0, result, len, pin.length);
        return result;
    }
}

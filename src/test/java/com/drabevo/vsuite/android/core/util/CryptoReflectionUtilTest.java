/*
 * Unit checks, run without Robolectric, of CryptoUtil's PIN block construction and
 * ReflectionUtil's value comparison, each a static call on fixed inputs.
 */
package com.drabevo.vsuite.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules beneath PIN blocks and success checks that the FlowViewModel tests don't reach.
 */
public class CryptoReflectionUtilTest {

    /**
     * The PAN's check digit is dropped and the twelve digits before it are zero padded, while the
     * PIN field starts with its length 05.
     */
    @Test
    public void pinBlockTakesRightmostTwelveDigitsBeforeTheLast() {
        // 0512345FFFFFFFFF xor 0000111111111111
        assertEquals("0512254EEEEEEEEE", CryptoUtil.constructPinBlock("4111111111111111", "12345"));
    }

    @Test
    public void equalsComparesValuesNullSafely() {
        assertTrue(ReflectionUtil.equals("000", new String("000")));
        // Integer 1 and Double 1.0 count as equal, so numbers compare by value, yet the string "0"
        // and the integer 0 do not.
        assertTrue(ReflectionUtil.equals(1, 1.0));
        assertTrue(ReflectionUtil.equals(null, null));
        assertFalse(ReflectionUtil.equals(null, "000"));
        assertFalse(ReflectionUtil.equals("0", 0));
    }
}

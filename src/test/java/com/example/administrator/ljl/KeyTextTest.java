/*
 * Plain JUnit checks with no Android runtime: each case calls the static helpers directly and
 * compares the strings they return, including the odd-length, empty and single-kept-character
 * cases.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The text that every EncryptionKey is made from: evenNum keeps every other character, stringSplit joins them with ':'. */
public class KeyTextTest {
    @Test
    public void evenNumKeepsEveryOtherCharacterWhateverTheLength() {
        assertEquals("ace", evenNum.getStr("abcdef"));
        // With an odd length, indices 0, 2 and 4 of abcde are a, c and e, so the trailing
        // character is kept rather than dropped.
        assertEquals("ace", evenNum.getStr("abcde"));
        assertEquals("", evenNum.getStr(""));
    }

    @Test
    public void stringSplitJoinsTheKeptCharactersWithColons() {
        assertEquals("1:3:5:7", stringSplit.getStrSpl("12345678"));
        assertEquals("a:c", stringSplit.getStrSpl("abc"));
    }

    @Test
    public void stringSplitOfOneKeptCharacterIsNull() {
        // ab keeps only a, and with a single kept character the joiner returns null instead of a
        // lone a.
        assertNull(stringSplit.getStrSpl("ab"));
    }
}

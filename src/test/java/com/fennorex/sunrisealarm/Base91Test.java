package com.fennorex.sunrisealarm;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Base91 decoding of bytes. */
public class Base91Test {
    @Test
    public void decodesPairsAndALastSymbolSkippingOthers() {
        // "Sunrise" is four pairs and one last symbol; space, line break and 'é' are not symbols.
        byte[] encoded = " \"7%2O\n:8é eG".getBytes(StandardCharsets.UTF_8);
        assertEquals("Sunrise", new String(Base91.decode(encoded), StandardCharsets.US_ASCII));
    }
}

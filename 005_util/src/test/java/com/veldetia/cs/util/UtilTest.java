/*
 * Unit tests that fix the expected behaviour of the util package's argument parsing, encryption
 * with hex encoding, version reporting, string splitting, tokenizing, printf formatting and memory
 * monitoring. Each test builds its own objects, so no state is shared between tests.
 */
package com.veldetia.cs.util;

import static org.junit.Assert.*;

import com.veldetia.cs.util.crypto.CryptException;
import com.veldetia.cs.util.crypto.Cryptography;
import com.veldetia.cs.util.memory.MemoryMonitor;
import com.veldetia.cs.util.memory.MemoryMonitorState;
import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.FastTokenizer;
import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.cs.util.version.ProductVersion;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class UtilTest {

    @Test
    public void parserTakesFlagsAnywhereAndKeepsPositionals() {
        ArgumentParser parser = new ArgumentParser();
        BooleanArgument force = new BooleanArgument("-force", "Force");
        force.setOptFlag("-f");
        BooleanArgument help = new BooleanArgument("-help", "Help");
        parser.addArgument(force);
        parser.addArgument(help);
        // Each value is offered to force, then help; "-f" is taken by force through its option
        // flag, while "a", "b" and "c" are taken by neither and come back as positionals in their
        // order, so flags may sit between positionals.
        assertEquals(Arrays.asList("a", "b", "c"), parser.parse(new String[] {"a", "-f", "b", "c"}));
        assertTrue(force.getValue());
        assertFalse(help.getValue());
        // An empty array never enters the parse loop and yields an empty list.
        assertTrue(parser.parse(new String[0]).isEmpty());
    }

    @Test
    public void encryptionRoundTripAndFailures() throws Exception {
        // The ciphertext is hexified here and dehexified before decrypting, so the round trip
        // covers both encoding directions.
        byte[] hex = Cryptography.hexify(Cryptography.encrypt("secret".getBytes(), "des", "CHANGEME".getBytes()));
        byte[] plain = Cryptography.decrypt(Cryptography.dehexify(hex), "des", "CHANGEME".getBytes());
        assertEquals("secret", new String(plain));
        try {
            // Decrypting with a different key must throw CryptException rather than return wrong
            // bytes.
            Cryptography.decrypt(Cryptography.dehexify(hex), "des", "WRONGKEY".getBytes());
            fail("wrong key decrypted");
        } catch (CryptException expected) {
        }
        try {
            // "g" is not a hex digit, so dehexify must reject this input.
            Cryptography.dehexify("0g".getBytes());
            fail("bad hex accepted");
        } catch (CryptException expected) {
        }
    }

    @Test
    public void productVersionOnlyWithFlag() throws Exception {
        // Without "-v" no version is reported; with it, the report must contain a "Product:"
        // label.
        assertNull(ProductVersion.productVersion(ProductVersion.class, new String[0]));
        assertTrue(ProductVersion.productVersion(ProductVersion.class, new String[] {"-v"}).toString().contains("Product:"));
    }

    @Test
    public void splitKeepsEmptyTokensForOneCharSeparator() {
        // With a one-character separator, a leading or trailing separator yields an empty token;
        // the char overload with true also trims " a " and " b".
        assertArrayEquals(new String[] {"", "a", ""}, StringUtil.split(",a,", ","));
        assertArrayEquals(new String[] {"a", "b"}, StringUtil.split(" a ; b", ';', true));
    }

    @Test
    public void tokenizerEscapesAndPrintfPads() throws Exception {
        FastTokenizer t = new FastTokenizer("a\\,b,c", ",");
        // The backslash keeps the first comma from splitting, so there are two tokens, and the
        // first keeps its backslash.
        assertEquals(2, t.countTokens());
        assertEquals("a\\,b", t.nextToken());
        // "%-3s" pads "a" on the right to width 3, "%03s" zero-pads "7" to "007", and "%%" prints
        // one percent sign.
        assertEquals("a  |007|%", StringUtil.printf("%-3s|%03s|%%", new Object[] {"a", "7"}));
        // A null argument prints as nothing, and "%2s" pads "x" on the left with one space.
        assertEquals("| x", StringUtil.printf("%s|%2s", new Object[] {null, "x"}));
        try {
            // A width beyond the int range must be rejected with InvalidFormatException.
            StringUtil.printf("%99999999999s", new Object[] {"a"});
            fail();
        } catch (InvalidFormatException expected) {
        }
    }

    @Test(timeout = 10000)
    public void memoryMonitorNotifiesAndStops() throws Exception {
        // Stopping a monitor that was never started must return without error.
        new MemoryMonitor().stop();
        // Twenty quick start/stop cycles check that the state is STOPPED right after stop, even
        // when the monitor barely ran.
        for (int i = 0; i < 20; i++) {
            MemoryMonitor quick = new MemoryMonitor();
            quick.start();
            quick.stop();
            assertEquals(MemoryMonitorState.STOPPED, quick.getState());
        }
        // With this constructor value and a 10 interval, a listener event is expected within 5
        // seconds; the 10-second test timeout guards against a hang.
        MemoryMonitor monitor = new MemoryMonitor(Long.MAX_VALUE);
        monitor.setMemoryCheckInterval(10);
        CountDownLatch event = new CountDownLatch(1);
        monitor.addListener(e -> event.countDown());
        monitor.start();
        assertTrue(event.await(5, TimeUnit.SECONDS));
        monitor.stop();
    }
}

/*
 * Plain JUnit checks, without Robolectric, of G.711 A-law encoding and decoding, HttpResponse's
 * success and parse rules, and how epoch milliseconds are formatted in a given time zone.
 */
package com.brirolin.core.data;

import com.brirolin.base.toolkit.StringKtUtilsKt;
import com.brirolin.core.backend.service.request.HttpResponse;
import com.google.gson.JsonParser;
import com.tg.data.media.G711A;
import com.tg.data.media.G711Code;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the talkback audio, every backend reply and the shown times rest on. */
public class CodingRulesTest {

    @Test
    public void aLawKeepsSignAndSizeWithinItsStep() {
        // Covers zero, both extremes of a 16-bit sample, and values of each sign.
        short[] pcm = {0, 1000, -1000, 32767, -32768, 123};
        byte[] le = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            // Packs each sample little-endian: the low byte first, then the high byte taken by an
            // arithmetic shift.
            le[2 * i] = (byte) pcm[i];
            le[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        byte[] alaw = new byte[pcm.length];
        assertEquals(pcm.length, new G711A().encode(le, 0, le.length, alaw));
        assertEquals((byte) 0xD5, alaw[0]);
        short[] back = new short[pcm.length];
        G711Code.G711aDecoder(back, alaw, alaw.length);
        for (int i = 0; i < pcm.length; i++) {
            // The round-trip error may be up to 16 or one sixteenth of the magnitude, whichever is
            // larger; for 1000 that is 62.
            assertTrue(pcm[i] + " -> " + back[i], Math.abs(pcm[i] - back[i]) <= Math.max(16, Math.abs(pcm[i]) / 16));
            // The sign must survive, so zero must decode to a non-negative value.
            assertEquals(pcm[i] < 0, back[i] < 0);
        }
    }

    @Test
    public void aReplyIsASuccessOnlyWithOkAndCode200() {
        HttpResponse ok = new HttpResponse(1, 200, null, null, JsonParser.parseString("{\"n\":3}"), null);
        assertTrue(ok.isSuccess());
        assertFalse(new HttpResponse(0, 200, null, null, null, null).isSuccess());
        assertFalse(new HttpResponse(1, 401, "expired", null, null, null).isSuccess());
        // A JSON array body cannot become a Map, so parse returns null rather than throwing.
        assertNull(new HttpResponse(1, 200, null, null, JsonParser.parseString("[1]"), null).parse(java.util.Map.class));
    }

    @Test
    public void timesBeforeTheEpochShowNothing() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // Zero, the epoch itself, formats as empty text.
        assertEquals("", StringKtUtilsKt.asTime(0L, utc));
        assertEquals("1970-01-02 00:00:00", StringKtUtilsKt.asTime(86_400_000L, utc));
        assertEquals("00:00:00", StringKtUtilsKt.asTimeWithoutDate(86_400_000L, utc));
    }
}

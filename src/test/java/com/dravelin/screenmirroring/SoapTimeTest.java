/*
 * Checks that DLNAService turns AVTransport time strings into milliseconds and back, including
 * fractional seconds, an unparseable value and a negative duration.
 */
package com.dravelin.screenmirroring;

import static org.junit.Assert.assertEquals;

import com.connectsdk.service.DLNAService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Connect SDK replacement's SOAP time strings (AVTransport RelTime, TrackDuration, Seek target). */
@RunWith(RobolectricTestRunner.class)
public class SoapTimeTest {

    @Test
    public void timeStringsToMilliseconds() {
        // 1:02:03 is 3600000 + 120000 + 3000 = 3723000 ms, a .25 fraction reads as 250 ms, and a
        // non-time value gives 0.
        assertEquals(3723000L, DLNAService.parseTime("1:02:03"));
        assertEquals(5250L, DLNAService.parseTime("00:00:05.25"));
        assertEquals(0L, DLNAService.parseTime("NOT_IMPLEMENTED"));
    }

    @Test
    public void millisecondsToTimeStrings() {
        assertEquals("1:02:03", DLNAService.formatTime(3723000L));
        // A nonzero millisecond part is written with three digits, and negative input comes out as
        // zero time.
        assertEquals("0:00:05.250", DLNAService.formatTime(5250L));
        assertEquals("0:00:00", DLNAService.formatTime(-4000L));
    }
}

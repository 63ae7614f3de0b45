package com.elroto.valeracontemporanea.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeTest {
    @Test
    public void timestampIsTheInstantOfTheFields() {
        Time time = new Time();
        time.set(0, 30, 8, 17, 11, 2026);
        assertEquals(new GregorianCalendar(2026, 11, 17, 8, 30, 0).getTimeInMillis(), time.getTimestamp());
    }
}

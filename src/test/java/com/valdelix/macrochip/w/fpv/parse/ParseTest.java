/*
 * Checks that VisonParse splits raw vision frames into typed events on an AnalysisListener, that
 * short, unknown or unheard frames give none, and that DataParse hands a drone frame on whole. One
 * recording listener appends each event's type and buffer to two parallel lists. JUnit 4 builds a
 * new test instance for each test method, so both lists start empty in every test.
 */
package com.valdelix.macrochip.w.fpv.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.macrochip.w.fpv.utils.DataParse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ParseTest {

    private final List<Integer> types = new ArrayList<>();
    private final List<byte[]> values = new ArrayList<>();
    /**
     * Both lists grow together, so types.get(i) and values.get(i) always describe the same event.
     */
    private final AnalysisListener listener = (type, buf) -> {
        types.add(type);
        values.add(buf);
    };

    @Test
    public void visionFramesGiveTypedEvents() {
        // Code 0 in the fourth byte with four payload bytes is expected to give two events: bytes
        // 1, 2 as TYPE_PLANE_V and bytes 3, 4 as TYPE_CONTROL_V; the last byte goes into neither.
        VisonParse.parse(listener, new byte[]{0, 0, 0, 0, 1, 2, 3, 4, 9});
        VisonParse.parse(listener, new byte[]{0, 0, 0, 0x16, 7, 8, 9});
        VisonParse.parse(listener, new byte[]{0, 0, 0, 0x11, 5, 9});

        assertEquals(List.of(VisonParse.TYPE_PLANE_V, VisonParse.TYPE_CONTROL_V,
                VisonParse.TYPE_DRONE_MODE, VisonParse.TYPE_DRONE_STATE, VisonParse.TYPE_BACK_HOME), types);
        assertArrayEquals(new byte[]{1, 2}, values.get(0));
        assertArrayEquals(new byte[]{3, 4}, values.get(1));
        // The drone mode buffer at index 2 is left unchecked; the state buffer from the 0x16 frame
        // holds only the 8 that follows the 7.
        assertArrayEquals(new byte[]{8}, values.get(3));
        assertArrayEquals(new byte[]{5}, values.get(4));
    }

    @Test
    public void shortUnknownOrUnheardVisionFramesAreDropped() {
        VisonParse.parse(listener, null);
        VisonParse.parse(listener, new byte[]{0, 0, 0, 0, 1});
        // This frame is one byte shorter than the nine-byte code 0 frame accepted in the test
        // above, and the next frame is one byte shorter than the seven-byte 0x16 frame.
        VisonParse.parse(listener, new byte[]{0, 0, 0, 0, 1, 2, 3, 9});
        VisonParse.parse(listener, new byte[]{0, 0, 0, 0x16, 7, 9});
        VisonParse.parse(listener, new byte[]{0, 0, 0, 0x20, 7, 9});
        // With no listener nothing can be recorded, so this call only has to return without
        // throwing.
        VisonParse.parse(null, new byte[]{0, 0, 0, 1, 7, 9});
        assertTrue(types.isEmpty());
    }

    @Test
    public void droneFramesAreForwardedAsDroneInfo() {
        byte[] frame = {0x66, 0x3E, 0, 0, 0, 1, 0, (byte) 0x99};
        DataParse.parse(listener, frame);
        DataParse.parse(null, frame);
        assertEquals(List.of(DataParse.TYPE_DRONE_INFO), types);
        assertArrayEquals(frame, values.get(0));
    }
}

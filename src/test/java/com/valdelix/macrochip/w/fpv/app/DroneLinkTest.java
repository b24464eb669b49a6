package com.valdelix.macrochip.w.fpv.app;

import static com.valdelix.macrochip.w.fpv.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.macrochip.w.fpv.TestSupport;
import com.valdelix.macrochip.w.fpv.utils.DataParse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import drone.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {

    /**
     * PHOTO and RECORD differ only in byte 5; both are full eight-byte frames that the listener
     * receives unchanged.
     */
    private static final byte[] PHOTO = {0x66, 0x3E, 0, 0, 0, 1, 0, (byte) 0x99};
    private static final byte[] RECORD = {0x66, 0x3E, 0, 0, 0, 2, 0, (byte) 0x99};

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final List<byte[]> received = new ArrayList<>();
    private DroneStandIn drone;

    @Before
    public void setUp() throws Exception {
        drone = new DroneStandIn(new ArrayList<>());
        drone.start();
        // The listener is called from the link's threads, so the tests wait on received with
        // waitFor.
        app.setAnalysisListener((type, buf) -> {
            assertEquals(DataParse.TYPE_DRONE_INFO, type);
            received.add(buf);
        });
    }

    @After
    public void tearDown() {
        app.closeLink();
        drone.close();
    }

    @Test
    public void statusFramesComeByTcpAndUdpAndSticksGoOut() throws Exception {
        // Points the app at this machine before openLink; the no-gateway case leaves this out.
        TestSupport.droneOnThisMachine();
        app.openLink();
        // A TCP client must be attached as well as the connected flag set, or sendTcp would reach
        // no one.
        assertTrue(waitFor(() -> MyApplication.isDeviceConnected() && drone.tcpClientCount() == 1, 5000));

        // Each frame is sent and awaited in turn, so received holds the TCP frame first and the
        // UDP frame second.
        drone.sendTcp(PHOTO);
        assertTrue(waitFor(() -> received.size() == 1, 3000));
        drone.sendUdp(RECORD);
        assertTrue(waitFor(() -> received.size() == 2, 3000));
        assertArrayEquals(PHOTO, received.get(0));
        assertArrayEquals(RECORD, received.get(1));

        // a short frame and one with another head are only logged
        drone.sendTcp(new byte[]{0x66, 0x3E, 0, 0, 0, 1, 0});
        drone.sendUdp(new byte[]{0x66, 0x3F, 0, 0, 0, 1, 0, (byte) 0x99});
        assertTrue(waitFor(() -> logged("UDP数据 = 66 3F 00 00 00 01 00 99") && logged("TCP数据 = 66 3E 00 00 00 01 00"), 3000));
        assertEquals(2, received.size());

        byte[] stick = {0x66, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 1, 1, (byte) 0x99};
        app.writeUDPCmd(stick);
        assertArrayEquals(stick, drone.takeStickFrame(3000));

        drone.close();
        assertTrue(waitFor(() -> !MyApplication.isDeviceConnected(), 3000));
    }

    private static boolean logged(String entry) {
        return LogRecordUtils.getLogs().stream().anyMatch(log -> log.endsWith(entry));
    }

    @Test
    public void withNoGatewayThereIsNoDroneAndNoTraffic() throws Exception {
        // Without droneOnThisMachine, openLink finds no drone.
        app.openLink();
        app.writeUDPCmd(PHOTO);
        // Waits 500 ms for a stick frame that must not arrive.
        assertNull(drone.takeStickFrame(500));
        assertFalse(MyApplication.isDeviceConnected());
        assertEquals(0, drone.tcpClientCount());
    }
}

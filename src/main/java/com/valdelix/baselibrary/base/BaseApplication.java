/*
 * Keeps the single application instance and the link to the drone. openLink finds the drone as the
 * Wi-Fi gateway, binds a UDP socket with a receiver thread, and starts a TCP thread that
 * reconnects every second while the link is open. Both receivers copy each chunk and post it to
 * the main thread. writeUDPCmd queues outgoing frames on one sender thread. closeLink clears the
 * flag and closes the sockets, which makes the blocked calls fail and ends the threads; subclasses
 * override the two receive hooks to parse.
 */
package com.valdelix.baselibrary.base;

import android.app.Application;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: the save folder, the decoder choice and the link to the drone. The drone is the
 * Wi-Fi gateway; its status frames arrive by TCP and by UDP and are handed, on the main thread, to
 * onTcpReceiveData and onUdpReceiveData. Stick frames go out by UDP.
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate; null before the Application has been created.
     */
    private static BaseApplication instance;

    /**
     * The folder of the app's photos and videos, set by initMainSaveFilePath.
     */
    public static String SAVE_PATH;

    /**
     * Static and volatile because the TCP thread writes it and isDeviceConnected can read it from
     * any thread.
     */
    private static volatile boolean deviceConnected;

    protected AnalysisListener analysisListener;

    /**
     * Bound to the main looper, so the receive hooks always run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * openLink and closeLink write these under the lock, but the worker threads read them without
     * it, so they are volatile.
     */
    private volatile boolean linkOpen;
    private volatile InetAddress droneAddress;
    private volatile DatagramSocket udpSocket;
    private volatile Socket tcpSocket;
    /**
     * A single thread, so UDP frames leave in the order writeUDPCmd was called.
     */
    private ExecutorService sendExecutor;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs at process start, before any activity is created.
        setDecodeType();
    }

    /**
     * Software decoding by default; an app may choose per device.
     */
    protected void setDecodeType() {
        PlayInfo.decodeType = 1;
    }

    /**
     * Makes the photo and video folder, DCIM/&lt;app name&gt;, and sets SAVE_PATH.
     */
    public void initMainSaveFilePath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                getApplicationInfo().loadLabel(getPackageManager()).toString());
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.e("cannot make", dir);
        }
        // SAVE_PATH is set even when the folder could not be made; that failure is only logged.
        SAVE_PATH = dir.getAbsolutePath();
    }

    /**
     * True while the TCP link to the drone is up.
     */
    public static boolean isDeviceConnected() {
        return deviceConnected;
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    /**
     * The drone's address, the Wi-Fi gateway, or null when there is none.
     */
    public InetAddress getDroneAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return null;
        }
        int gateway = dhcpInfo.gateway;
        // DhcpInfo keeps the address little-endian: the first byte is the lowest.
        byte[] address = {(byte) gateway, (byte) (gateway >> 8), (byte) (gateway >> 16), (byte) (gateway >> 24)};
        try {
            // getByAddress makes no network lookup; it throws only for a wrong array length, which
            // four bytes never is.
            return InetAddress.getByAddress(address);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Opens the link to the drone: the UDP socket for the sticks and the status, and the TCP
     * status connection, retried every second while the link is open. No drone: nothing opens.
     */
    public synchronized void openLink() {
        // A second call while the link is open does nothing, so threads and sockets are never
        // started twice.
        if (linkOpen) {
            return;
        }
        droneAddress = getDroneAddress();
        if (droneAddress == null) {
            LogUtils.i("no drone: no gateway");
            return;
        }
        // Set before the threads start, because the TCP loop ends at once when it reads false.
        linkOpen = true;
        sendExecutor = Executors.newSingleThreadExecutor();
        try {
            // Created unbound so that SO_REUSEADDR is set before the bind, where the option takes
            // effect.
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(ConfigureInfo.UDP_LOCAL_PORT));
            udpSocket = socket;
            // The socket is passed in, so the thread keeps its own reference after closeLink nulls
            // the field.
            new Thread(() -> receiveUdp(socket), "udp-receive").start();
        } catch (IOException e) {
            // A failed bind leaves udpSocket null: sends are dropped and nothing arrives by UDP,
            // but the TCP side still starts.
            LogUtils.e("udp", e);
        }
        new Thread(this::receiveTcp, "tcp-receive").start();
    }

    public synchronized void closeLink() {
        // Cleared first, so the TCP loop does not reconnect after its socket is closed below.
        linkOpen = false;
        droneAddress = null;
        if (udpSocket != null) {
            // Closing makes the blocked receive throw, which ends receiveUdp.
            udpSocket.close();
            udpSocket = null;
        }
        closeTcp();
        if (sendExecutor != null) {
            // shutdown takes no new tasks; writeUDPCmd also finds the field null after this and
            // drops its frames.
            sendExecutor.shutdown();
            sendExecutor = null;
        }
    }

    private void closeTcp() {
        // Reads the field once, because the TCP thread may clear it at any moment; closing the
        // socket unblocks that thread's read.
        Socket socket = tcpSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void receiveUdp(DatagramSocket socket) {
        // One buffer is reused for every datagram, so each payload is copied before posting. A
        // datagram longer than 1024 bytes is cut to 1024 by receive.
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                // Thrown when closeLink closes the socket, and ends the thread.
                break;
            }
            final byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            mainHandler.post(() -> onUdpReceiveData(data));
        }
    }

    private void receiveTcp() {
        byte[] buffer = new byte[1024];
        // Each pass is one connection attempt. The address is read once per pass, so once
        // closeLink clears it the loop ends.
        while (linkOpen) {
            InetAddress address = droneAddress;
            try (Socket socket = new Socket()) {
                if (address == null) {
                    break;
                }
                // Waits at most 1000 ms for the connection; a timeout or refusal goes to the catch
                // and is retried after the pause.
                socket.connect(new InetSocketAddress(address, ConfigureInfo.TCP_PORT), 1000);
                tcpSocket = socket;
                deviceConnected = true;
                // closeLink may have run during connect; then the loop ends without reading, and
                // try-with-resources closes the socket.
                if (!linkOpen) {
                    break;
                }
                InputStream in = socket.getInputStream();
                int length;
                // read returns -1 when the drone closes the connection, which ends the session.
                // Chunk boundaries follow the stream reads, not the drone's frames.
                while ((length = in.read(buffer)) > 0) {
                    final byte[] data = Arrays.copyOf(buffer, length);
                    mainHandler.post(() -> onTcpReceiveData(data));
                }
            } catch (IOException e) {
                LogUtils.d("tcp", e.getMessage());
            } finally {
                // Runs after every session, whether it ended cleanly or failed, so the flag is
                // false whenever no connection is live.
                deviceConnected = false;
                tcpSocket = null;
            }
            if (linkOpen) {
                try {
                    // One-second pause between attempts; with the 1000 ms connect timeout, an
                    // unreachable drone is tried about every two seconds.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * Sends one frame to the drone by UDP, off the main thread. Dropped when controls do not go
     * over the network or the link is closed.
     */
    public void writeUDPCmd(byte[] cmd) {
        // The fields are copied to locals once, so the task uses one consistent set even if
        // closeLink clears them meanwhile.
        final DatagramSocket socket = udpSocket;
        final InetAddress address = droneAddress;
        final ExecutorService executor = sendExecutor;
        if (!ConfigureInfo.NETWORK_TRANSPORT_CONTROL || socket == null || address == null || executor == null) {
            return;
        }
        executor.execute(() -> {
            try {
                // cmd is sent as given, not copied, so a caller that reuses the array before the
                // task runs changes what is sent.
                socket.send(new DatagramPacket(cmd, cmd.length, address, ConfigureInfo.UDP_PORT));
            } catch (IOException e) {
                LogUtils.e("udp send", e.getMessage());
            }
        });
    }

    /**
     * Each chunk that the drone sends by TCP, on the main thread.
     */
    public void onTcpReceiveData(byte[] data) {
    }

    /**
     * Each datagram that the drone sends by UDP, on the main thread.
     */
    public void onUdpReceiveData(byte[] data) {
    }
}

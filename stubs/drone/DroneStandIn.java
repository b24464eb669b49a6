// A stand-in for the drone, run on this machine to try the app against; it is not the drone's
// firmware. It only speaks the app's side of the protocol: stick frames in, status frames and
// video out.
package drone;

import com.valdelix.baselibrary.model.ConfigureInfo;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Plays the drone: takes stick frames by UDP, sends status frames by TCP and UDP, and streams
 * the given images as JPEG video packets.
 */
public class DroneStandIn implements AutoCloseable {

    private static final int DEVICE_INDEX = 5;
    private static final long FRAME_INTERVAL_MS = 100;

    private final List<byte[]> jpegs = new ArrayList<>();
    private final LinkedBlockingQueue<byte[]> stickFrames = new LinkedBlockingQueue<>();
    private final List<Socket> tcpClients = new CopyOnWriteArrayList<>();
    private final List<Socket> videoClients = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private volatile DatagramSocket udp;
    private volatile ServerSocket tcpServer;
    private volatile ServerSocket videoServer;
    private volatile InetAddress stickSource;
    private volatile boolean closed;

    /** Reads the images and encodes each as a JPEG once. */
    public DroneStandIn(List<File> images) throws IOException {
        for (File file : images) {
            BufferedImage source = ImageIO.read(file);
            if (source == null) {
                throw new IOException("not a readable image: " + file);
            }
            // drawn onto RGB so that images with alpha encode as JPEG
            BufferedImage rgb = new BufferedImage(source.getWidth(), source.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(source, 0, 0, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(rgb, "jpg", out)) {
                throw new IOException("no JPEG writer");
            }
            jpegs.add(out.toByteArray());
        }
    }

    public void start() throws IOException {
        try {
            DatagramSocket socket = new DatagramSocket(null);
            udp = socket;
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(ConfigureInfo.UDP_PORT));
            tcpServer = server(ConfigureInfo.TCP_PORT);
            videoServer = server(ConfigureInfo.VIDEO_PORT);
        } catch (IOException e) {
            close();
            throw e;
        }
        spawn("stand-in-udp", this::receiveSticks);
        spawn("stand-in-status", () -> accept(tcpServer, tcpClients, "status", this::readUntilGone));
        spawn("stand-in-video", () -> accept(videoServer, videoClients, "video", this::streamVideo));
    }

    /** Closes every socket and waits briefly for the threads to end; the ports are free after. */
    @Override
    public void close() {
        closed = true;
        closeQuietly(udp);
        closeQuietly(tcpServer);
        closeQuietly(videoServer);
        tcpClients.forEach(DroneStandIn::closeQuietly);
        videoClients.forEach(DroneStandIn::closeQuietly);
        for (Thread thread : threads) {
            if (thread != Thread.currentThread()) {
                try {
                    thread.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /** Writes the bytes to every status client; a client whose write fails is dropped. */
    public void sendTcp(byte[] data) {
        int sent = 0;
        for (Socket client : tcpClients) {
            try {
                synchronized (client) {
                    client.getOutputStream().write(data);
                    client.getOutputStream().flush();
                }
                sent++;
            } catch (IOException e) {
                drop(client, tcpClients, "status");
            }
        }
        System.out.println("sent tcp " + hex(data) + " to " + sent + " client(s)");
    }

    /**
     * Sends the bytes as one datagram to UDP_LOCAL_PORT at each status client's address and at
     * the source of the latest datagram on the stick port.
     */
    public void sendUdp(byte[] data) {
        Set<InetAddress> addresses = new LinkedHashSet<>();
        for (Socket client : tcpClients) {
            addresses.add(client.getInetAddress());
        }
        if (stickSource != null) {
            addresses.add(stickSource);
        }
        int sent = 0;
        DatagramSocket socket = udp;
        for (InetAddress address : socket == null ? Set.<InetAddress>of() : addresses) {
            try {
                socket.send(new DatagramPacket(data, data.length, address, ConfigureInfo.UDP_LOCAL_PORT));
                sent++;
            } catch (IOException e) {
                System.out.println("udp send to " + address.getHostAddress() + " failed: " + e.getMessage());
            }
        }
        System.out.println("sent udp " + hex(data) + " to " + sent + " address(es)");
    }

    /** The next received datagram, or null after the timeout. */
    public byte[] takeStickFrame(long timeoutMs) throws InterruptedException {
        return stickFrames.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void clearStickFrames() {
        stickFrames.clear();
    }

    public int videoClientCount() {
        return videoClients.size();
    }

    public int tcpClientCount() {
        return tcpClients.size();
    }

    /** The line printed for a received datagram. */
    public static String decode(byte[] f) {
        if (f == null || f.length != 8 || (f[0] & 0xFF) != 0x66 || (f[7] & 0xFF) != 0x99) {
            return "unknown " + hex(f);
        }
        int flags = f[5] & 0xFF;
        boolean xorOk = ((f[1] ^ f[2] ^ f[3] ^ f[4] ^ f[5]) & 0xFF) == (f[6] & 0xFF);
        return "stick " + hex(f)
                + " | rx " + (f[1] & 0xFF) + " ry " + (f[2] & 0xFF)
                + " throttle " + (f[3] & 0xFF) + " yaw " + (f[4] & 0xFF)
                + " | fly " + bit(flags, 1) + " land " + bit(flags, 2) + " stop " + bit(flags, 3)
                + " headless " + bit(flags, 5) + " flip " + bit(flags, 6) + " calibrate " + bit(flags, 7)
                + " | xor " + (xorOk ? "ok" : "BAD");
    }

    private void receiveSticks() {
        byte[] buffer = new byte[2048];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                break;
            }
            byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
            stickSource = packet.getAddress();
            stickFrames.add(frame);
            System.out.println(decode(frame));
        }
    }

    private void accept(ServerSocket server, List<Socket> clients, String kind, ClientLoop loop) {
        while (!closed) {
            Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                break;
            }
            clients.add(client);
            System.out.println(kind + " client connected: " + client.getRemoteSocketAddress());
            if (closed) {
                closeQuietly(client);
            }
            spawn("stand-in-" + kind + "-client", () -> {
                try {
                    loop.run(client);
                } catch (IOException ignored) {
                    // the client went away or the stand-in closed
                } finally {
                    drop(client, clients, kind);
                }
            });
        }
    }

    /** Discards what a status client sends, until it closes. */
    private void readUntilGone(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        byte[] buffer = new byte[1024];
        while (in.read(buffer) >= 0) {
            // nothing to do with it
        }
    }

    /**
     * Sends a packet every 100 ms: device index, frame id and JPEG length (both big-endian),
     * JPEG. Between packets it reads, so that a client that closes is noticed at once.
     */
    private void streamVideo(Socket client) throws IOException {
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        InputStream in = client.getInputStream();
        byte[] buffer = new byte[1024];
        int frameId = 0;
        while (!closed) {
            if (!jpegs.isEmpty()) {
                byte[] jpeg = jpegs.get(frameId % jpegs.size());
                out.writeByte(DEVICE_INDEX);
                out.writeInt(frameId++);
                out.writeInt(jpeg.length);
                out.write(jpeg);
                out.flush();
            }
            long next = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(FRAME_INTERVAL_MS);
            long waitMs;
            while ((waitMs = TimeUnit.NANOSECONDS.toMillis(next - System.nanoTime())) > 0) {
                client.setSoTimeout((int) waitMs);
                try {
                    if (in.read(buffer) < 0) {
                        return;
                    }
                } catch (SocketTimeoutException ignored) {
                    // time for the next frame
                }
            }
        }
    }

    private void drop(Socket client, List<Socket> clients, String kind) {
        closeQuietly(client);
        if (clients.remove(client)) {
            System.out.println(kind + " client gone: " + client.getRemoteSocketAddress());
        }
    }

    private void spawn(String name, Runnable body) {
        Thread thread = new Thread(() -> {
            try {
                body.run();
            } finally {
                threads.remove(Thread.currentThread());
            }
        }, name);
        thread.setDaemon(true);
        threads.add(thread);
        thread.start();
    }

    private static ServerSocket server(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(port));
        return server;
    }

    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static int bit(int flags, int bit) {
        return (flags >> bit) & 1;
    }

    static String hex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; data != null && i < data.length; i++) {
            builder.append(i == 0 ? "" : " ").append(String.format("%02x", data[i] & 0xFF));
        }
        return builder.toString();
    }

    /** Parses space-separated hex bytes such as "66 3e 00 99", or null when one is not a byte. */
    private static byte[] parseHex(String[] tokens, int from) {
        byte[] data = new byte[tokens.length - from];
        for (int i = from; i < tokens.length; i++) {
            try {
                int value = Integer.parseInt(tokens[i], 16);
                if (value < 0 || value > 0xFF) {
                    return null;
                }
                data[i - from] = (byte) value;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return data;
    }

    private interface ClientLoop {
        void run(Socket client) throws IOException;
    }

    /** Arguments are image files; then reads "tcp <hex...>", "udp <hex...>" or "quit" lines. */
    public static void main(String[] args) throws IOException {
        List<File> images = new ArrayList<>();
        for (String arg : args) {
            images.add(new File(arg));
        }
        DroneStandIn drone = new DroneStandIn(images);
        drone.start();
        System.out.println("drone stand-in listening: udp " + ConfigureInfo.UDP_PORT
                + ", status tcp " + ConfigureInfo.TCP_PORT + ", video tcp " + ConfigureInfo.VIDEO_PORT
                + ", " + images.size() + " images");
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = reader.readLine()) != null && !line.trim().equals("quit")) {
            String[] tokens = line.trim().split("\\s+");
            byte[] data = tokens.length > 1 ? parseHex(tokens, 1) : null;
            if (data != null && tokens[0].equals("tcp")) {
                drone.sendTcp(data);
            } else if (data != null && tokens[0].equals("udp")) {
                drone.sendUdp(data);
            } else {
                System.out.println("usage: tcp <hex bytes...> | udp <hex bytes...> | quit");
            }
        }
        drone.close();
    }
}

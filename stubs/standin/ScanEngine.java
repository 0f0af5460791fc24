package standin;

import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the serial barcode scan engine of the handhelds (a device no machine here has). It
 * speaks the engine's serial menu protocol on a pseudo-terminal (made by socat) at the port path
 * that the Device names: each menu command (SYN 'M' CR command '!') is answered with the command,
 * ACK and '!'; REVINF also with its "Name: value" lines; a trigger (SYN 'T' CR) with the frame
 * (']', AIM id, modifier, code id, data, STX, ETX) of the next scan handed to queueScan, or with
 * nothing, so that the trigger times out. It keeps every command it received.
 */
public final class ScanEngine implements Closeable {
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> revision = new LinkedHashMap<>();
    /** False: the engine stays silent, as one without power. */
    public volatile boolean answering = true;

    private final LinkedBlockingQueue<byte[]> scans = new LinkedBlockingQueue<>();
    private final File port;
    private final File peer;
    private final Process socat;
    private final FileOutputStream out;
    private final Thread thread;

    public ScanEngine(String portPath) throws IOException, InterruptedException {
        revision.put("Product Name", "N6703SR-C");
        revision.put("Boot Revision", "BC000042BAA");
        revision.put("Software Revision", "BP000102BAA");
        port = new File(portPath);
        peer = new File(portPath + ".engine");
        port.delete();
        peer.delete();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + peer)
                .redirectErrorStream(true).start();
        for (int i = 0; i < 250 && !(port.exists() && peer.exists()); i++) {
            Thread.sleep(20);
        }
        FileInputStream in = new FileInputStream(peer);
        out = new FileOutputStream(peer);
        thread = new Thread(() -> serve(in), "scan engine");
        thread.setDaemon(true);
        thread.start();
    }

    /** The next trigger returns this scan. */
    public void queueScan(char aimId, char modifier, char codeId, byte[] data) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(']');
        frame.write(aimId);
        frame.write(modifier);
        frame.write(codeId);
        frame.write(data, 0, data.length);
        frame.write(2);
        frame.write(3);
        scans.add(frame.toByteArray());
    }

    public void queueScan(char aimId, char modifier, char codeId, String data) {
        queueScan(aimId, modifier, codeId, data.getBytes(StandardCharsets.UTF_8));
    }

    private void serve(FileInputStream in) {
        try {
            int b;
            while ((b = in.read()) >= 0) {
                if (b != 22) {
                    continue;
                }
                int kind = in.read();
                in.read();
                if (kind == 'M') {
                    StringBuilder command = new StringBuilder();
                    while ((b = in.read()) >= 0 && b != '!') {
                        command.append((char) b);
                    }
                    menuCommand(command.toString());
                } else if (kind == 'T') {
                    commands.add("SCAN_START");
                    byte[] frame = scans.poll();
                    if (frame != null && answering) {
                        write(frame);
                    }
                } else if (kind == 'U') {
                    commands.add("SCAN_STOP");
                }
            }
        } catch (IOException ignored) {
            // the pseudo-terminal is gone
        }
    }

    private void menuCommand(String command) throws IOException {
        commands.add(command);
        if (!answering) {
            return;
        }
        StringBuilder answer = new StringBuilder(command);
        if (command.equals("REVINF")) {
            answer.append("\r\n");
            for (Map.Entry<String, String> line : revision.entrySet()) {
                answer.append(line.getKey()).append(": ").append(line.getValue()).append("\r\n");
            }
        }
        answer.append((char) 6).append('!');
        write(answer.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private synchronized void write(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    @Override
    public void close() {
        socat.destroy();
        try {
            socat.waitFor();
        } catch (InterruptedException ignored) {
        }
        port.delete();
        peer.delete();
    }
}

/*
 * Tests SerialPort over a pair of pseudo-terminals made by the socat tool, and its failures on a
 * missing path or an unsupported baud rate. The first test writes through the port and reads the
 * bytes at the peer end, then sends bytes the other way. It then checks that the stream of a
 * closed port throws.
 */
package com.dortarix.serialport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {

    /**
     * Blocks until each of the count bytes arrives, with one read call per byte.
     */
    static byte[] read(InputStream in, int count) throws IOException {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) in.read();
        }
        return bytes;
    }

    @Test
    public void bytesPassBothWaysOverAPseudoTerminal() throws Exception {
        File dir = Files.createTempDirectory("pty").toFile();
        File port = new File(dir, "port"), peer = new File(dir, "peer");
        // socat joins two raw pseudo-terminals without echo, linked at port and peer, so bytes
        // written to one arrive unchanged at the other.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + peer).start();
        try {
            // socat makes the links after start returns, so this waits for both to exist, with no
            // time limit.
            while (!port.exists() || !peer.exists()) {
                Thread.sleep(20);
            }
            SerialPort serialPort = new SerialPort(port, 115200, 0);
            try (FileInputStream peerIn = new FileInputStream(peer); FileOutputStream peerOut = new FileOutputStream(peer)) {
                serialPort.getOutputStream().write(new byte[]{22, 'M', 13, '!'});
                assertArrayEquals(new byte[]{22, 'M', 13, '!'}, read(peerIn, 4));
                peerOut.write(new byte[]{'O', 'K', 6, 0});
                assertArrayEquals(new byte[]{'O', 'K', 6, 0}, read(serialPort.getInputStream(), 4));
            }
            serialPort.close();
            assertThrows(IOException.class, () -> serialPort.getInputStream().available());
        } finally {
            socat.destroy();
        }
    }

    @Test
    public void missingPathOrBadBaudrateFails() {
        IOException missing = assertThrows(IOException.class, () -> new SerialPort(new File("/dev/no-such-tty"), 115200, 0));
        assertEquals("/dev/no-such-tty not found", missing.getMessage());
        // Even an existing device fails when the baud rate, here 1234, is refused.
        assertThrows(IOException.class, () -> new SerialPort(new File("/dev/null"), 1234, 0));
    }
}

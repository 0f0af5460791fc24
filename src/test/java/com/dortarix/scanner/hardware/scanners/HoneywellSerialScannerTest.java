package com.dortarix.scanner.hardware.scanners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.dortarix.scanner.AppHost;
import com.dortarix.scanner.services.ScannerService;
import com.hsm.barcode.DecodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import standin.ScanEngine;

@RunWith(RobolectricTestRunner.class)
public class HoneywellSerialScannerTest {
    private final HoneywellSerialScanner parser = new HoneywellSerialScanner(null, null);

    private DecodeResult parse(String bytes) throws IOException {
        parser.mInputStream = new ByteArrayInputStream(bytes.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        parser.isScanning = true;
        return parser.readScanResult(300);
    }

    @Test
    public void framesAreParsed() throws IOException {
        DecodeResult result = parse("xx\u0006]E0d4006381333931\u0002\u0003");
        assertEquals('d', result.codeId);
        assertEquals('E', result.aimId);
        assertEquals('0', result.aimModifier);
        assertEquals("4006381333931", result.barcodeData);
        assertEquals(13, result.length);

        assertEquals("a\u0002\u0003b", parse("]Q1sa\u0002\u0003b\u0002\u0003").barcodeData);
        assertNull(parse("]A0\u0002\u0003"));
        assertNull(parse("]E0d123"));
        parser.isScanning = false;
        assertThrows(SocketTimeoutException.class, () -> parser.readScanResult(300));
    }

    @Test
    public void settingsResponsesAndTimeouts() throws IOException {
        parser.mInputStream = new ByteArrayInputStream("TRGSTO5000\u0006!".getBytes());
        assertEquals("TRGSTO5000\u0006", parser.readSettingsResponse());
        parser.mInputStream = new ByteArrayInputStream("AZTENA1\u0015!".getBytes());
        assertEquals("AZTENA1\u0015", parser.readSettingsResponse());
        parser.mInputStream = new ByteArrayInputStream("AZTENA1".getBytes());
        assertThrows(SocketTimeoutException.class, parser::readSettingsResponse);
        assertArrayEquals(new byte[]{22, 'M', 13, 'A', 'Z', 'T', 'E', 'N', 'A', '0', '!'},
                HoneywellSerialScanner.createCommand("AZTENA", false));
        parser.mOutputStream = new ByteArrayOutputStream();
        parser.mInputStream = new ByteArrayInputStream(new byte[0]);
        assertThrows(SocketTimeoutException.class, () -> parser.applyLightsMode(0));
    }

    private ScanEngine engine;
    private ScannerService service;

    @Before
    public void noEngine() {
        engine = null;
    }

    @After
    public void closeEngine() {
        if (engine != null) {
            service.scannerDestroy();
            engine.close();
        }
    }

    private List<String> sent(Object value, String key) {
        engine.commands.clear();
        service.putSetting(value, key);
        return engine.commands;
    }

    @Test
    public void settingsBecomeEngineCommands() throws Exception {
        engine = new ScanEngine("/dev/ttyHS1");
        service = AppHost.start("X6 Pro", true);
        assertEquals(List.of("SCNLED0", "SCNAIM0"), sent("0", "scanner.lights"));
        assertEquals(List.of("SCNLED0", "SCNAIM2"), sent("1", "scanner.lights"));
        assertEquals(List.of("SCNLED1", "SCNAIM0"), sent("2", "scanner.lights"));
        assertEquals(List.of(), sent("4", "scanner.lights"));
        assertEquals(List.of("TRGSTO7000"), sent("7", "scanner.timeout"));
        assertEquals(7000, ((HoneywellSerialScanner) service.scanner).scanTimeout);
        assertEquals(List.of("CPCENA0", "KPCENA0", "CPCENA1"), sent("5", "symbology.postal"));
        assertEquals(List.of("CPCENA0", "KPCENA0", "POSTAL28"), sent("20", "symbology.postal"));
        assertEquals(List.of("CPCENA0", "KPCENA0"), sent("21", "symbology.postal"));
        assertEquals(List.of("OCRENA3"), sent(true, "symbology.ocr"));
        assertEquals(List.of("UPAENA0"), sent(true, "symbology.upca.convert_to_ean13"));
        assertEquals(List.of("C39MIN2"), sent("2", "symbology.code39.min_length"));
        assertEquals(List.of("QRCENA0"), sent(false, "symbology.qr"));
        assertEquals(List.of("PDCWIN1"), sent("1", "scanner.decode_center"));
        assertEquals(List.of(), sent(true, "symbology.ean8.convert_to_ean13"));
        assertEquals(List.of(), sent("x", "wedge.prefix"));
    }
}

/*
 * Drives a barcode engine over a serial port. Settings go out as menu commands built by
 * createCommand, and each one waits in readSettingsResponse for a reply that ends in an ENQ, ACK
 * or NAK status byte. applySettings pushes the stored preferences in a fixed order, while
 * putSetting stores one changed preference and sends only its command. startDecode runs decodeLoop
 * on a new thread, which sends the scan trigger and parses frames with readScanResult until the
 * static g_bKeepGoing flag or isScanning is cleared. mOutputStream and mInputStream must be set
 * before any call that writes or reads, and both readers take bytes from the same input stream.
 */
package com.dortarix.scanner.hardware.scanners;

import android.os.SystemClock;

import com.dortarix.scanner.hardware.devices.Device;
import com.dortarix.scanner.helpers.DecodeConfigHelper;
import com.dortarix.scanner.helpers.PreferenceHelper;
import com.dortarix.scanner.helpers.Validator;
import com.dortarix.scanner.services.ScannerService;
import com.dortarix.serialport.SerialPort;
import com.hsm.barcode.DecodeResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import timber.log.Timber;

public final class HoneywellSerialScanner extends Scanner {
	/**
	 * Maps a preference key to a command prefix, and createCommand appends the value:
	 * "symbology.code128" with true becomes "128ENA1". The static block fills it, and only keys
	 * present here are sent to the device.
	 */
	public static final HashMap COMMANDS = new HashMap();
	/**
	 * Static and volatile, so the decode thread sees changes made by startDecode and stopDecode on
	 * other threads; it is shared by every instance.
	 */
	public static volatile boolean g_bKeepGoing = false;
	/**
	 * Sent with send, which waits for no settings reply, because the scan output is read by
	 * readScanResult instead.
	 */
	public final byte[] SCAN_START = new byte[]{22, 84, (byte)13};
	public final byte[] SCAN_STOP = new byte[]{22, 85, (byte)13};
	public final HashMap softwareRevision = new HashMap();
	/**
	 * Holds the per-symbology minimum and maximum length maps that loadDefaults fills.
	 */
	public final Validator validator;
	public SerialPort mSerialPort;
	public OutputStream mOutputStream;
	public InputStream mInputStream;
	/**
	 * In milliseconds; it is used both as the readScanResult limit and as the TRGSTO value sent to
	 * the device.
	 */
	public int scanTimeout = 5000;
	public boolean continuous = false;
	/**
	 * Milliseconds that decodeLoop sleeps between scans in continuous mode.
	 */
	public int continuousDelay = 300;
	/**
	 * readScanResult loops only while this is true, so clearing it from another thread makes a
	 * pending read throw and ends decodeLoop.
	 */
	public boolean isScanning = false;

	public HoneywellSerialScanner(ScannerService context, Device device) {
		super(context, device);
		this.validator = new Validator();
	}

	/**
	 * Bit 0 of lights selects SCNAIM 2 over 0 and bit 1 selects SCNLED 1 over 0, so 3 turns both
	 * on; a value outside 0 to 3 sends nothing. A reply timeout on the first command throws, and
	 * the second command is then never sent.
	 */
	public final void applyLightsMode(int lights) throws IOException {
		if (lights == 0) {
			this.sendWaitResponse(createCommand("SCNLED", "0"));
			this.sendWaitResponse(createCommand("SCNAIM", "0"));
		} else if (lights == 1) {
			this.sendWaitResponse(createCommand("SCNLED", "0"));
			this.sendWaitResponse(createCommand("SCNAIM", "2"));
		} else if (lights == 2) {
			this.sendWaitResponse(createCommand("SCNLED", true));
			this.sendWaitResponse(createCommand("SCNAIM", "0"));
		} else if (lights == 3) {
			this.sendWaitResponse(createCommand("SCNLED", true));
			this.sendWaitResponse(createCommand("SCNAIM", "2"));
		}

	}

	/**
	 * Enabled sends OCRENA3 and disabled sends OCRENA0, and the reply is only logged.
	 */
	public final void applyOcrSettings() throws IOException {
		PreferenceHelper prefHelper = new PreferenceHelper(this.context);
		boolean ocrEnabled = prefHelper.getBoolean("symbology.ocr");
		String setting = ocrEnabled ? "OCRENA3" : "OCRENA0";
		byte[] command = createCommand(setting);
		String response = this.sendWaitResponse(command);
		// The last character is the status byte, because readSettingsResponse cuts the reply right
		// after it.
		Timber.tag("HoneywellSerialScanner").v("OCR - for %s send %s - %s 0x%02X", ocrEnabled, setting, response, (byte)response.charAt(response.length() - 1));
	}

	/**
	 * Maps the postal preference 0 to 20 onto a single command; for example, 5 sends CPCENA1 and 2
	 * sends POSTAL3.
	 */
	public final void applyPostalSymbology() throws IOException {
		PreferenceHelper prefHelper = new PreferenceHelper(this.context);
		int postalMode = prefHelper.getInteger("symbology.postal");
		// Both are switched off first because modes 5 and 6 turn them on with their own commands,
		// which a later POSTAL command does not undo.
		this.sendWaitResponse(createCommand("CPCENA0"));
		this.sendWaitResponse(createCommand("KPCENA0"));
		String setting;
		switch(postalMode) {
		case 0:
			setting = "POSTAL0";
			break;
		case 1:
			setting = "POSTAL1";
			break;
		case 2:
			setting = "POSTAL3";
			break;
		case 3:
			setting = "POSTAL4";
			break;
		case 4:
			setting = "POSTAL30";
			break;
		case 5:
			setting = "CPCENA1";
			break;
		case 6:
			setting = "KPCENA1";
			break;
		case 7:
			setting = "POSTAL5";
			break;
		case 8:
			setting = "POSTAL6";
			break;
		case 9:
			setting = "POSTAL7";
			break;
		case 10:
			setting = "POSTAL9";
			break;
		case 11:
			setting = "POSTAL10";
			break;
		case 12:
			setting = "POSTAL12";
			break;
		case 13:
			setting = "POSTAL13";
			break;
		case 14:
			setting = "POSTAL15";
			break;
		case 15:
			setting = "POSTAL16";
			break;
		case 16:
			setting = "POSTAL17";
			break;
		case 17:
			setting = "POSTAL21";
			break;
		case 18:
			setting = "POSTAL22";
			break;
		case 19:
			setting = "POSTAL23";
			break;
		case 20:
			setting = "POSTAL28";
			break;
		default:
			setting = null;
		}

		// An unmapped mode is only logged and leaves both CPCENA and KPCENA off.
		if (setting != null) {
			byte[] command = createCommand(setting);
			String response = this.sendWaitResponse(command);
			Timber.tag("HoneywellSerialScanner").v("Postal - for %d send %s - %s 0x%02X", postalMode, setting, response, (byte)response.charAt(response.length() - 1));
		} else {
			Timber.tag("HoneywellSerialScanner").w("No postal command for %d", postalMode);
		}

	}

	/**
	 * In continuous mode this acts as a toggle: a call while scanning stops the loop and a call
	 * while idle starts it. A call during a running single scan does nothing. It is synchronized
	 * with stopDecode so that their flag checks and sends do not interleave.
	 */
	public final synchronized void startDecode() {
		if (g_bKeepGoing && this.continuous) {
			this.g_bKeepGoing = false;
			Timber.tag("HoneywellSerialScanner").v("startDecode called in continuous mode. g_bKeepGoing=%s", this.g_bKeepGoing);
			this.send(this.SCAN_STOP);
			// Clearing isScanning makes the pending readScanResult throw, which ends decodeLoop.
			this.isScanning = false;
		} else if (!g_bKeepGoing) {
			// The flag is set before the thread starts, so a second call cannot start a second
			// loop.
			this.g_bKeepGoing = true;
			Timber.tag("HoneywellSerialScanner").v("startDecode called. g_bKeepGoing=%s", this.g_bKeepGoing);
			new Thread(this::decodeLoop).start();
		}

	}

	/**
	 * The decode thread: triggers a scan and waits for its frame while g_bKeepGoing; a result goes
	 * to onScanResult, none to onScanTimeout. In continuous mode it scans again after
	 * continuousDelay, otherwise one scan ends it. stopDecode ends it too, as readScanResult then
	 * throws; a read error (the port closed by scannerDestroy) ends the scan with the thread.
	 */
	public final void decodeLoop() {
		while (g_bKeepGoing) {
			// Set again on each pass, because readScanResult polls only while it is true.
			this.isScanning = true;
			this.send(this.SCAN_START);
			DecodeResult result;
			try {
				result = this.readScanResult(this.scanTimeout);
			} catch (IOException e) {
				Timber.tag("HoneywellSerialScanner").v("decode thread ended: %s", e.getMessage());
				g_bKeepGoing = false;
				break;
			}
			if (result != null) {
				this.callback.onScanResult(result);
			} else {
				this.callback.onScanTimeout();
			}
			// A single scan ends after one pass, whether it returned a result or timed out.
			if (!this.continuous) {
				g_bKeepGoing = false;
			} else if (g_bKeepGoing) {
				SystemClock.sleep(this.continuousDelay);
			}
		}
		this.isScanning = false;
	}

	/**
	 * Acts only on a running single scan; continuous scanning is stopped by calling startDecode
	 * again.
	 */
	public final synchronized void stopDecode() {
		if (g_bKeepGoing && !this.continuous) {
			Timber.tag("HoneywellSerialScanner").v("stopDecode called");
			g_bKeepGoing = false;
			this.send(this.SCAN_STOP);
			this.isScanning = false;
		}

	}

	// A scan frame starts with ']' (AIM ID) and ends with STX ETX
	public final DecodeResult readScanResult(int timeOutMS) throws IOException {
		// Bytes before the ']' are skipped. A frame is complete when an ETX directly follows an
		// STX and no further byte was waiting before the read.
		boolean isResult = false;
		// Taken once at entry, so timeOutMS covers the whole read, skipped bytes included. The
		// loop polls available() without sleeping, and it returns null when the time runs out
		// without a complete frame.
		long timeoutTime = System.currentTimeMillis();
		byte[] readBuffer = new byte[1024];
		int readBufferIdx = 0;

		while(this.isScanning) {
			int available;
			if ((available = this.mInputStream.available()) > 0) {
				int receivedByte = this.mInputStream.read();
				if (!isResult && receivedByte == 93) {
					isResult = true;
					Timber.tag("HoneywellSerialScanner").v("detected new barcode start");
				}

				if (!isResult) {
					Timber.tag("HoneywellSerialScanner").v("isResult was false. skipped byte %s", Integer.toHexString(receivedByte));
					continue;
				} else {
					byte byteValue;
					if (readBufferIdx >= readBuffer.length) {
						// The buffer doubles when a frame outgrows it, for example from 1024 to
						// 2048 bytes.
						readBuffer = Arrays.copyOf(readBuffer, readBuffer.length * 2);
					}
					readBuffer[readBufferIdx] = byteValue = (byte)receivedByte;
					if (readBufferIdx > 0 && readBuffer[readBufferIdx - 1] == 2 && byteValue == 3 && available == 1) {
						// At least the four header bytes must come before the STX. The frame
						// ']','E','0',STX,ETX has its STX at index 3 and is dropped, and the
						// search then starts over at the next ']'.
						if (readBufferIdx - 1 < 4) {
							Timber.tag("HoneywellSerialScanner").w("discarded incomplete scan frame of %d bytes", readBufferIdx + 1);
							isResult = false;
							readBufferIdx = 0;
							continue;
						}

						// A single scan clears the flag as soon as its frame arrives.
						if (!this.continuous) {
							this.g_bKeepGoing = false;
						}

						// Cuts off the STX and ETX. For the frame "]E0A12" STX ETX, readBufferIdx
						// is 7, so the kept bytes are indices 0 to 5 and the data is "12" with a
						// length of 2.
						byte[] trimmedBuffer = Arrays.copyOfRange(readBuffer, 0, readBufferIdx - 1);
						// Decoded with the platform default charset; length and byteBarcodeData
						// count bytes, so they can differ from barcodeData for multibyte data.
						String resultString = new String(trimmedBuffer);
						// Layout: ']' AIM ID, AIM modifier, code ID, then the barcode data
						DecodeResult decodeResult = new DecodeResult();
						decodeResult.codeId = trimmedBuffer[3];
						decodeResult.aimId = trimmedBuffer[1];
						decodeResult.aimModifier = trimmedBuffer[2];
						decodeResult.barcodeData = resultString.substring(4);
						decodeResult.length = trimmedBuffer.length - 4;
						decodeResult.byteBarcodeData = Arrays.copyOfRange(trimmedBuffer, 4, trimmedBuffer.length);
						Timber.tag("HoneywellSerialScanner").v("scan: %s -> %s", resultString, decodeResult);
						return decodeResult;
					}

					++readBufferIdx;
				}
			}

			if (System.currentTimeMillis() - timeoutTime > timeOutMS) {
				return null;
			}
		}

		// Reached only after isScanning was cleared by startDecode or stopDecode, and decodeLoop
		// treats this exception as the end of the scan.
		throw new SocketTimeoutException("WaitResponse was stopped");
	}

	// Reads until the byte before the current one is ENQ, ACK or NAK
	public final String readSettingsResponse() throws IOException {
		// The limit is a fixed 200 ms from the call. When it expires, the SocketTimeoutException
		// passes up through sendWaitResponse and stops applySettings before its remaining
		// commands.
		long timeoutTime = System.currentTimeMillis();
		byte[] readBuffer = new byte[1024];
		int readBufferIdx = 0;

		do {
			if (this.mInputStream.available() > 0) {
				if (readBufferIdx >= readBuffer.length) {
					readBuffer = Arrays.copyOf(readBuffer, readBuffer.length * 2);
				}
				readBuffer[readBufferIdx] = (byte)this.mInputStream.read();
				// The status is looked for one byte back, so the byte after ENQ, ACK or NAK is
				// read and then dropped, and the returned string ends with the status byte.
				if (readBufferIdx > 0) {
					byte status = readBuffer[readBufferIdx - 1];
					if (status == 5 || status == 6 || status == 21) {
						byte[] trimmedBuffer = Arrays.copyOfRange(readBuffer, 0, readBufferIdx);
						return new String(trimmedBuffer);
					}
				}

				++readBufferIdx;
			}
		} while (System.currentTimeMillis() - timeoutTime <= 200L);

		throw new SocketTimeoutException("WaitResponse timed out");
	}

	/**
	 * Write errors are only logged, and no reply is read.
	 */
	public final void send(byte[] command) {
		try {
			this.mOutputStream.write(command);
		} catch (IOException e) {
			Timber.tag("HoneywellSerialScanner").w(e);
		}

	}

	/**
	 * Any reply is returned, NAK included; callers check the last character. A timeout or write
	 * error throws.
	 */
	public final String sendWaitResponse(byte[] command) throws IOException {
		this.mOutputStream.write(command);
		return this.readSettingsResponse();
	}

	/**
	 * The boolean is sent as "1" or "0".
	 */
	public static byte[] createCommand(String commandString, boolean settingValue) {
		return createCommand(commandString, settingValue ? "1" : "0");
	}

	public static byte[] createCommand(String prefix, String data) {
		return createCommand(prefix + data);
	}

	// Menu command: SYN 'M' CR, then the command terminated by '!'
	public static byte[] createCommand(String data) {
		// Assumes single-byte characters, since the array size and the copy length both use the
		// character count. For example, "BEPBEP0" becomes the 8-character "BEPBEP0!" and then an
		// 11-byte command.
		String command = data + '!';
		byte[] commandBytes = command.getBytes();
		byte[] responseBytes = new byte[command.length() + 3];
		responseBytes[0] = (byte)22;
		responseBytes[1] = (byte)77;
		responseBytes[2] = (byte)13;
		System.arraycopy(commandBytes, 0, responseBytes, 3, command.length());
		return responseBytes;
	}

	public final void applySettings() throws IOException {
		PreferenceHelper prefHelper = new PreferenceHelper(this.context);
		// The preference is in seconds: 3 becomes 3000 ms, which is also sent to the device as
		// TRGSTO3000.
		this.scanTimeout = prefHelper.getInteger("scanner.timeout") * 1000;
		this.sendWaitResponse(createCommand("BEPBEP", "0"));
		// Frame scan data with identifier prefixes and an STX ETX suffix
		this.sendWaitResponse(createCommand("PREBK2", "995C815C80"));
		this.sendWaitResponse(createCommand("SUFBK2", "990203"));
		// The device timeout and the readScanResult limit stay equal only while both come from
		// scanTimeout.
		this.sendWaitResponse(createCommand("TRGSTO", String.valueOf(this.scanTimeout)));
		this.continuous = prefHelper.getBoolean("scanner.continuous");
		this.continuousDelay = prefHelper.getInteger("scanner.continuous_delay");
		this.applyLightsMode(prefHelper.getInteger("scanner.lights"));
		this.sendWaitResponse(createCommand("PDCWIN", (new PreferenceHelper(this.context)).getString("scanner.decode_center")));
		this.applyPostalSymbology();
		this.applyOcrSettings();

		// Walks every key that has a default but sends only those with a mapped command. A key
		// whose default is Boolean is sent as 1 or 0 from the stored boolean, and any other key is
		// sent as its stored string.
		for (String setting : (Set<String>) PreferenceHelper.DEFAULTS.keySet()) {
			if (COMMANDS.containsKey(setting)) {
				long timeNow = System.currentTimeMillis();
				String response;
				if (PreferenceHelper.DEFAULTS.get(setting) instanceof Boolean) {
					// This setting is sent inverted, so true sends UPAENA0.
					if (setting.equals("symbology.upca.convert_to_ean13")) {
						response = this.sendWaitResponse(createCommand((String)COMMANDS.get(setting), !prefHelper.getBoolean(setting)));
					} else {
						response = this.sendWaitResponse(createCommand((String)COMMANDS.get(setting), prefHelper.getBoolean(setting)));
					}
				} else {
					response = this.sendWaitResponse(createCommand((String)COMMANDS.get(setting), prefHelper.getString(setting)));
				}

				long responseTime = System.currentTimeMillis() - timeNow;
				byte responseCode;
				// A status other than ACK is logged with its round-trip time and the loop goes on;
				// only a timeout or a read error aborts it.
				if ((responseCode = (byte)response.charAt(response.length() - 1)) != 6) {
					Timber.tag("HoneywellSerialScanner").w("%s=%s failed with 0x%02X (%dms)", setting, response, responseCode, responseTime);
				}
			}
		}

	}

	public final void putSetting(Object value, String key) throws IOException {
		// The value is stored before it is applied, because the decode_center branch reads it back
		// from the preferences.
		PreferenceHelper.put(this.context, value, key);
		if (key.equals("scanner.lights")) {
			this.applyLightsMode(Integer.parseInt(String.valueOf(value)));
		} else if (key.equals("scanner.decode_center")) {
			this.sendWaitResponse(createCommand("PDCWIN", (new PreferenceHelper(this.context)).getString("scanner.decode_center")));
		} else if (key.equals("scanner.continuous")) {
			// The value must be a Boolean here, or the cast throws.
			this.continuous = (Boolean) value;
		} else if (key.equals("scanner.continuous_delay")) {
			this.continuousDelay = Integer.parseInt(String.valueOf(value));
		} else if (key.equals("scanner.timeout")) {
			// Converted from seconds to milliseconds and sent again, as in applySettings.
			this.scanTimeout = Integer.parseInt(String.valueOf(value)) * 1000;
			this.sendWaitResponse(createCommand("TRGSTO", String.valueOf(this.scanTimeout)));
		} else if (key.equals("symbology.postal")) {
			this.applyPostalSymbology();
		} else if (key.equals("symbology.ocr")) {
			this.applyOcrSettings();
		} else if (key.equals("symbology.upca.convert_to_ean13")) {
			// Inverted in the same way as in applySettings.
			this.sendWaitResponse(createCommand((String)COMMANDS.get(key), !(Boolean)value));
		} else if (key.startsWith("symbology.")) {
			if (COMMANDS.containsKey(key)) {
				if (value instanceof Boolean) {
					this.sendWaitResponse(createCommand((String)COMMANDS.get(key), (Boolean) value));
				} else {
					this.sendWaitResponse(createCommand((String)COMMANDS.get(key), String.valueOf(value)));
				}
			} else {
				Timber.tag("HoneywellSerialScanner").w("No mapped command for %s", key);
			}
		}

	}

	/**
	 * Records the default minimum and maximum length per symbology in the validator maps.
	 */
	public final void loadDefaults() {
		int[] symbologies = PreferenceHelper.ALL_SYMBOLOGIES;

		for (int index = 0; index < symbologies.length; index++) {
			String name = DecodeConfigHelper.getNameBySymbologyID(symbologies[index]);
			// Only symbologies with a min_length default are recorded, and each must also have a
			// max_length default, or parseInt receives "null" and throws NumberFormatException.
			if (PreferenceHelper.DEFAULTS.containsKey("symbology." + name + ".min_length")) {
				String key = "symbology." + name + ".min_length";
				int value = Integer.parseInt(String.valueOf(PreferenceHelper.DEFAULTS.get("symbology." + name + ".min_length")));
				this.validator.minRangeMap.put(key, value);
				key = "symbology." + name + ".max_length";
				value = Integer.parseInt(String.valueOf(PreferenceHelper.DEFAULTS.get("symbology." + name + ".max_length")));
				this.validator.maxRangeMap.put(key, value);
			}
		}

	}

	static {
		// Each value is a prefix that gets the setting appended: "symbology.qr.max_length" with
		// "100" is sent as QRCMAX100!.
		COMMANDS.put("symbology.aztec", "AZTENA");
		COMMANDS.put("symbology.aztec.min_length", "AZTMIN");
		COMMANDS.put("symbology.aztec.max_length", "AZTMAX");
		COMMANDS.put("symbology.codabar", "CBRENA");
		COMMANDS.put("symbology.codabar.start_stop", "CBRSSX");
		COMMANDS.put("symbology.codabar.min_length", "CBRMIN");
		COMMANDS.put("symbology.codabar.max_length", "CBRMAX");
		COMMANDS.put("symbology.code11", "C11ENA");
		COMMANDS.put("symbology.code11.min_length", "C11MIN");
		COMMANDS.put("symbology.code11.max_length", "C11MAX");
		COMMANDS.put("symbology.code128", "128ENA");
		COMMANDS.put("symbology.code128.min_length", "128MIN");
		COMMANDS.put("symbology.code128.max_length", "128MAX");
		COMMANDS.put("symbology.code39", "C39ENA");
		COMMANDS.put("symbology.code39.start_stop", "C39SSX");
		COMMANDS.put("symbology.code39.full_ascii", "C39ASC");
		COMMANDS.put("symbology.code39.min_length", "C39MIN");
		COMMANDS.put("symbology.code39.max_length", "C39MAX");
		COMMANDS.put("symbology.code93", "C93ENA");
		COMMANDS.put("symbology.code93.min_length", "C93MIN");
		COMMANDS.put("symbology.code93.max_length", "C93MAX");
		COMMANDS.put("symbology.composite", "COMENA");
		COMMANDS.put("symbology.composite.min_length", "COMMIN");
		COMMANDS.put("symbology.composite.max_length", "COMMAX");
		COMMANDS.put("symbology.datamatrix", "IDMENA");
		COMMANDS.put("symbology.datamatrix.min_length", "IDMMIN");
		COMMANDS.put("symbology.datamatrix.max_length", "IDMMAX");
		COMMANDS.put("symbology.ean8", "EA8ENA");
		COMMANDS.put("symbology.ean8.check_transmit", "EA8CKX");
		COMMANDS.put("symbology.ean8.2_digit_addenda", "EA8AD2");
		COMMANDS.put("symbology.ean8.5_digit_addenda", "EA8AD5");
		COMMANDS.put("symbology.ean8.addenda_required", "EA8ARQ");
		COMMANDS.put("symbology.ean13", "E13ENA");
		COMMANDS.put("symbology.ean13.check_transmit", "E13CKX");
		COMMANDS.put("symbology.ean13.2_digit_addenda", "E13AD2");
		COMMANDS.put("symbology.ean13.5_digit_addenda", "E13AD5");
		COMMANDS.put("symbology.ean13.addenda_required", "E13ARQ");
		COMMANDS.put("symbology.int25", "I25ENA");
		COMMANDS.put("symbology.int25.check_digit", "I25CK2");
		COMMANDS.put("symbology.int25.min_length", "I25MIN");
		COMMANDS.put("symbology.int25.max_length", "I25MAX");
		COMMANDS.put("symbology.maxicode", "MAXENA");
		COMMANDS.put("symbology.maxicode.min_length", "MAXMIN");
		COMMANDS.put("symbology.maxicode.max_length", "MAXMAX");
		COMMANDS.put("symbology.micropdf", "MPDENA");
		COMMANDS.put("symbology.micropdf.min_length", "MPDMIN");
		COMMANDS.put("symbology.micropdf.max_length", "MPDMAX");
		COMMANDS.put("symbology.pdf417", "PDFENA");
		COMMANDS.put("symbology.pdf417.min_length", "PDFMIN");
		COMMANDS.put("symbology.pdf417.max_length", "PDFMAX");
		COMMANDS.put("symbology.qr", "QRCENA");
		COMMANDS.put("symbology.qr.min_length", "QRCMIN");
		COMMANDS.put("symbology.qr.max_length", "QRCMAX");
		COMMANDS.put("symbology.upca", "UPBENA");
		COMMANDS.put("symbology.upca.check_transmit", "UPACKX");
		COMMANDS.put("symbology.upca.num_sys_transmit", "UPANSX");
		COMMANDS.put("symbology.upca.2_digit_addenda", "UPAAD2");
		COMMANDS.put("symbology.upca.5_digit_addenda", "UPAAD5");
		COMMANDS.put("symbology.upca.addenda_required", "UPAARQ");
		COMMANDS.put("symbology.upca.convert_to_ean13", "UPAENA");
		COMMANDS.put("symbology.upce0", "UPEEN0");
		COMMANDS.put("symbology.upce0.check_transmit", "UPECKX");
		COMMANDS.put("symbology.upce0.num_sys_transmit", "UPENSX");
		COMMANDS.put("symbology.upce0.2_digit_addenda", "UPEAD2");
		COMMANDS.put("symbology.upce0.5_digit_addenda", "UPEAD5");
		COMMANDS.put("symbology.upce0.addenda_required", "UPEARQ");
		COMMANDS.put("symbology.upce1", "UPEEN1");
		COMMANDS.put("symbology.isbt", "ISBENA");
		COMMANDS.put("symbology.iata25", "A25ENA");
		COMMANDS.put("symbology.iata25.min_length", "A25MIN");
		COMMANDS.put("symbology.iata25.max_length", "A25MAX");
		COMMANDS.put("symbology.msi", "MSIENA");
		COMMANDS.put("symbology.msi.min_length", "MSIMIN");
		COMMANDS.put("symbology.msi.max_length", "MSIMAX");
		COMMANDS.put("symbology.tlcode39", "T39ENA");
		COMMANDS.put("symbology.code32", "C39B32");
		COMMANDS.put("symbology.matrix25", "X25ENA");
		COMMANDS.put("symbology.matrix25.min_length", "X25MIN");
		COMMANDS.put("symbology.matrix25.max_length", "X25MAX");
		COMMANDS.put("symbology.gs1_128", "GS1ENA");
		COMMANDS.put("symbology.gs1_128.min_length", "GS1MIN");
		COMMANDS.put("symbology.gs1_128.max_length", "GS1MAX");
		COMMANDS.put("symbology.hanxin", "HX_ENA");
		COMMANDS.put("symbology.hanxin.min_length", "HX_MIN");
		COMMANDS.put("symbology.hanxin.max_length", "HX_MAX");
	}
}

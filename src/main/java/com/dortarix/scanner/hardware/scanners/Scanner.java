/*
 * Defines the contract for a scanner driver, which holds the service it runs in and its Device,
 * applies and changes settings, and starts and stops decoding. Two nested exception types carry
 * power-control and unsupported-hardware failures.
 */
package com.dortarix.scanner.hardware.scanners;

import com.dortarix.scanner.hardware.devices.Device;
import com.dortarix.scanner.services.ScannerService;

import java.io.IOException;

public abstract class Scanner {
	/**
	 * Not set by the constructor, and drivers report results through it, so it must be assigned
	 * before decoding starts.
	 */
	public ScannerService callback;
	public final ScannerService context;
	public final Device device;

	public Scanner(ScannerService context, Device device) {
		this.context = context;
		this.device = device;
	}

	public abstract void applySettings() throws IOException;

	public abstract void loadDefaults();

	public abstract void putSetting(Object value, String key) throws IOException;

	public abstract void startDecode();

	public abstract void stopDecode();

	public static final class PowerControlException extends Exception {
		public PowerControlException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public static final class UnsupportedHardwareException extends Exception {
		public UnsupportedHardwareException(String message) {
			super(message);
		}
	}
}

package com.dortarix.scanner.hardware.scanners;

import com.dortarix.scanner.services.ScannerService;

import java.io.IOException;

import kotlin.ResultKt;

/**
 * Base class for scanner drivers; context is also the service the driver reads its preferences
 * from.
 */
public abstract class Scanner {
	public ScannerService callback;
	public final ScannerService context;
	public final ResultKt device;

	public Scanner(ScannerService context, ResultKt device) {
		this.context = context;
		this.device = device;
	}

	public abstract void applySettings() throws IOException;

	public abstract void loadDefaults();

	public abstract void putSetting(Object value, String key) throws IOException;

	public abstract void startDecode();

	public abstract void stopDecode();
}

package com.hsm.barcode;

/**
 * Stand-in for the scan engine SDK's decode result (the SDK is not served by the registries): the
 * fields that the app reads and writes.
 */
public class DecodeResult {
    public byte codeId;
    public byte aimId;
    public byte aimModifier;
    public String barcodeData;
    public int length;
    public byte[] byteBarcodeData;
}

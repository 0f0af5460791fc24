/*
 * Each constant pairs an AI prefix with a format code and length bounds, and Gs1Reader reads the
 * data field from those three values. readDataFieldInStandardFormat switches on format, and any
 * format without its own case, including TEXT, takes the free-text path. For CUSTOM constants,
 * minLength is the count of the fixed leading digits and maxLength bounds the whole field, so the
 * text part may take up to maxLength minus minLength characters.
 */
package com.dortarix.scanner.helpers.gs1;

/**
 * Common GS1 Application Identifiers (GS1 General Specifications): the AI, the format of its data
 * field and its length. The measures (310n ...) are keyed without their decimal digit n, which
 * leads the data field. The families 703n, 71n and 9n are read by the demo screen itself.
 */
public enum ApplicationIdentifier {
    SSCC("00", ApplicationIdentifier.NUMERIC, 18, 18),
    GTIN("01", ApplicationIdentifier.NUMERIC, 14, 14),
    CONTENT("02", ApplicationIdentifier.NUMERIC, 14, 14),
    /**
     * Variable length: the reader stops at 20 characters or at a GS, then skips the GS.
     */
    BATCH_LOT("10", ApplicationIdentifier.TEXT, 1, 20),
    /**
     * Dates always read six digits as YYMMDD, whatever the bounds here say.
     */
    PROD_DATE("11", ApplicationIdentifier.DATE, 6, 6),
    DUE_DATE("12", ApplicationIdentifier.DATE, 6, 6),
    PACK_DATE("13", ApplicationIdentifier.DATE, 6, 6),
    BEST_BEFORE("15", ApplicationIdentifier.DATE, 6, 6),
    SELL_BY("16", ApplicationIdentifier.DATE, 6, 6),
    USE_BY("17", ApplicationIdentifier.DATE, 6, 6),
    VARIANT("20", ApplicationIdentifier.NUMERIC, 2, 2),
    SERIAL("21", ApplicationIdentifier.TEXT, 1, 20),
    CPV("22", ApplicationIdentifier.TEXT, 1, 20),
    ADDITIONAL_ID("240", ApplicationIdentifier.TEXT, 1, 30),
    CUST_PART_NO("241", ApplicationIdentifier.TEXT, 1, 30),
    SECONDARY_SERIAL("250", ApplicationIdentifier.TEXT, 1, 30),
    REF_TO_SOURCE("251", ApplicationIdentifier.TEXT, 1, 30),
    /**
     * CUSTOM: 13 digits, then up to 30 - 13 = 17 characters of text.
     */
    GDTI("253", ApplicationIdentifier.CUSTOM, 13, 30),
    GLN_EXTENSION("254", ApplicationIdentifier.TEXT, 1, 20),
    VAR_COUNT("30", ApplicationIdentifier.NUMERIC, 1, 8),
    /**
     * The data field after "310" starts with the decimal digit. In "3001250", "3" is read first,
     * then "001250", giving 1250 moved three places left, which is 1.250.
     */
    NET_WEIGHT_KG("310", ApplicationIdentifier.DECIMAL, 6, 6),
    LENGTH_M("311", ApplicationIdentifier.DECIMAL, 6, 6),
    NET_WEIGHT_LB("320", ApplicationIdentifier.DECIMAL, 6, 6),
    GROSS_WEIGHT_KG("330", ApplicationIdentifier.DECIMAL, 6, 6),
    COUNT("37", ApplicationIdentifier.NUMERIC, 1, 8),
    /**
     * Variable-length decimal: one decimal digit, then 1 to 15 digits ending at a GS or the end.
     */
    AMOUNT("390", ApplicationIdentifier.DECIMAL, 1, 15),
    PRICE("392", ApplicationIdentifier.DECIMAL, 1, 15),
    ORDER_NUMBER("400", ApplicationIdentifier.TEXT, 1, 30),
    GINC("401", ApplicationIdentifier.TEXT, 1, 30),
    GSIN("402", ApplicationIdentifier.NUMERIC, 17, 17),
    ROUTE("403", ApplicationIdentifier.TEXT, 1, 30),
    SHIP_TO_LOC("410", ApplicationIdentifier.NUMERIC, 13, 13),
    BILL_TO("411", ApplicationIdentifier.NUMERIC, 13, 13),
    PURCHASE_FROM("412", ApplicationIdentifier.NUMERIC, 13, 13),
    SHIP_FOR_LOC("413", ApplicationIdentifier.NUMERIC, 13, 13),
    LOC_NO("414", ApplicationIdentifier.NUMERIC, 13, 13),
    PAY_TO("415", ApplicationIdentifier.NUMERIC, 13, 13),
    SHIP_TO_POST("420", ApplicationIdentifier.TEXT, 1, 20),
    /**
     * CUSTOM: three digits, then up to nine characters.
     */
    SHIP_TO_POST_ISO("421", ApplicationIdentifier.CUSTOM, 3, 12),
    ORIGIN("422", ApplicationIdentifier.NUMERIC, 3, 3),
    NSN("7001", ApplicationIdentifier.NUMERIC, 13, 13),
    EXPIRY_TIME("7003", ApplicationIdentifier.NUMERIC, 10, 10),
    /**
     * CUSTOM: 14 digits, then up to 16 characters.
     */
    GRAI("8003", ApplicationIdentifier.CUSTOM, 14, 30),
    GIAI("8004", ApplicationIdentifier.TEXT, 1, 30),
    PRICE_PER_UNIT("8005", ApplicationIdentifier.NUMERIC, 6, 6),
    ITIP("8006", ApplicationIdentifier.NUMERIC, 18, 18),
    GSRN("8018", ApplicationIdentifier.NUMERIC, 18, 18),
    REF_NO("8020", ApplicationIdentifier.TEXT, 1, 25),
    INTERNAL("90", ApplicationIdentifier.TEXT, 1, 30);

    /**
     * Format codes tested against format in Gs1Reader.
     */
    public static final int NUMERIC = 0;
    public static final int TEXT = 1;
    public static final int DATE = 2;
    public static final int DECIMAL = 3;
    /** A data field of several parts, read by Gs1Reader.readDataFieldInCustomFormat. */
    public static final int CUSTOM = 7;

    /**
     * The AI digits matched in the text; for measures, without the decimal digit.
     */
    public final String key;
    public final int format;
    /**
     * For fixed-length fields both bounds are equal. For CUSTOM, minLength is the length of the
     * numeric part.
     */
    public final int minLength;
    public final int maxLength;

    ApplicationIdentifier(String key, int format, int minLength, int maxLength) {
        this.key = key;
        this.format = format;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }
}

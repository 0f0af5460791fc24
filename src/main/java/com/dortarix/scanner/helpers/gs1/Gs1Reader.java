package com.dortarix.scanner.helpers.gs1;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Reads the data fields of a GS1 element string: text is the scanned text, position the read
 * position in it. A variable-length field ends at a GS (FNC1) separator or at the end.
 */
public final class Gs1Reader {
    public static final char GS = '\u001d';

    public String text;
    /**
     * The caller sets text and position. Each read moves position past what it consumed.
     */
    public int position;

    /** Reads a field of min to max characters, up to a GS separator, which is not consumed. */
    public String readDataField(int minLength, int maxLength) {
        int end = position;
        // The loop stops at maxLength even without a GS, so a fixed-length field needs no
        // separator.
        while (end < text.length() && end - position < maxLength && text.charAt(end) != GS) {
            end++;
        }
        // When the field is too short this throws, and position stays where it was.
        if (end - position < minLength) {
            throw new IllegalArgumentException("Field too short: " + (end - position) + " of at least " + minLength + " characters");
        }
        String field = text.substring(position, end);
        position = end;
        return field;
    }

    /** As readDataField, for a field of digits only. */
    public String readNumericDataField(int minLength, int maxLength) {
        int start = position;
        String field = readDataField(minLength, maxLength);
        for (int i = 0; i < field.length(); i++) {
            if (field.charAt(i) < '0' || field.charAt(i) > '9') {
                // The reported position is absolute in text. position has already moved past the
                // field by then.
                throw new IllegalArgumentException("Not a digit at position " + (start + i) + ": '" + field.charAt(i) + "'");
            }
        }
        return field;
    }

    /** Skips a GS (FNC1) separator at the current position, if present. */
    public void skipGroupSeparator() {
        if (position < text.length() && text.charAt(position) == GS) {
            position++;
        }
    }

    /** Reads the data field of an AI by its format: text, digits, a date or a decimal number. */
    public Object readDataFieldInStandardFormat(ApplicationIdentifier ai) {
        Object value;
        switch (ai.format) {
            case ApplicationIdentifier.NUMERIC:
                value = readNumericDataField(ai.minLength, ai.maxLength);
                break;
            case ApplicationIdentifier.DATE:
                value = readDate();
                break;
            case ApplicationIdentifier.DECIMAL:
                // The decimal digit comes first and gives the number of decimal places.
                int decimals = Integer.parseInt(readNumericDataField(1, 1));
                value = new BigDecimal(readNumericDataField(ai.minLength, ai.maxLength)).movePointLeft(decimals);
                break;
            default:
                value = readDataField(ai.minLength, ai.maxLength);
                break;
        }
        // A GS after any field is consumed, so the next AI starts at position.
        skipGroupSeparator();
        return value;
    }

    /** Reads the data fields of several parts: a fixed numeric part, then a text part. */
    public Object readDataFieldInCustomFormat(ApplicationIdentifier ai) {
        int digits = ai.minLength;
        String numeric = readNumericDataField(digits, digits);
        // Minimum 0, so the text part may be empty.
        String rest = readDataField(0, ai.maxLength - digits);
        skipGroupSeparator();
        return Arrays.asList(numeric, rest);
    }

    /** YYMMDD, in this century; a day of 00 stands for the last day of the month. */
    private Date readDate() {
        String date = readNumericDataField(6, 6);
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the date falls at midnight in the default time zone.
        calendar.clear();
        // YY is read as 2000 + YY. The month is 1-based in the text and 0-based in Calendar.
        calendar.set(2000 + Integer.parseInt(date.substring(0, 2)), Integer.parseInt(date.substring(2, 4)) - 1, 1);
        int day = Integer.parseInt(date.substring(4, 6));
        // Year and month are set first, so getActualMaximum sees them. Day 00 in February of a
        // leap year gives 29.
        calendar.set(Calendar.DAY_OF_MONTH, day == 0 ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) : day);
        return calendar.getTime();
    }
}

/*
 * Translates a numeric symbology ID into a short lowercase name through one static lookup that
 * keeps no state. Each ID from 0 to 51 maps to a distinct name, and any other value gives null, so
 * callers must check the result. PreferenceHelper.ALL_SYMBOLOGIES lists a subset of these IDs, and
 * several names, such as "qr" for 17, match the suffix of a "symbology." default key there.
 */
package com.dortarix.scanner.helpers;

import androidx.annotation.Nullable;

/**
 * Holds only a static method, so it is used without an instance; being abstract, it cannot be
 * instantiated directly.
 */
public abstract class DecodeConfigHelper {

    /**
     * Looks the ID up in a dense switch over 0 to 51; for example, 11 returns "int25" and 47
     * returns "gs1_128".
     */
    @Nullable
    public static String getNameBySymbologyID(int id) {
        switch (id) {
            case 0:
                return "aztec";
            case 1:
                return "codabar";
            case 2:
                return "code11";
            case 3:
                return "code128";
            case 4:
                return "code39";
            case 5:
                return "code49";
            case 6:
                return "code93";
            case 7:
                return "composite";
            case 8:
                return "datamatrix";
            case 9:
                return "ean8";
            case 10:
                return "ean13";
            case 11:
                return "int25";
            case 12:
                return "maxicode";
            case 13:
                return "micropdf";
            case 14:
                return "ocr";
            case 15:
                return "pdf417";
            case 16:
                return "postnet";
            case 17:
                return "qr";
            case 18:
                return "rss";
            case 19:
                return "upca";
            case 20:
                return "upce0";
            case 21:
                return "upce1";
            case 22:
                return "isbt";
            case 23:
                return "bpo";
            case 24:
                return "canpost";
            case 25:
                return "auspost";
            case 26:
                return "iata25";
            case 27:
                return "codablock";
            case 28:
                return "japost";
            case 29:
                return "planet";
            case 30:
                return "dutchpost";
            case 31:
                return "msi";
            case 32:
                return "tlcode39";
            case 33:
                return "trioptic";
            case 34:
                return "code32";
            case 35:
                return "strt25";
            case 36:
                return "matrix25";
            case 37:
                return "plessey";
            case 38:
                return "chinapost";
            case 39:
                return "koreapost";
            case 40:
                return "telepen";
            case 41:
                return "code16k";
            case 42:
                return "posicode";
            case 43:
                return "couponcode";
            case 44:
                return "usps4cb";
            case 45:
                return "idtag";
            case 46:
                return "label";
            case 47:
                return "gs1_128";
            case 48:
                return "hanxin";
            case 49:
                return "gridmatrix";
            case 50:
                return "postals";
            case 51:
                return "us_postals1";
            // Covers every int outside 0 to 51, negatives included, so an unknown ID yields null
            // rather than an exception.
            default:
                return null;
        }
    }

}

/*
 * Holds integer minimum and maximum ranges keyed by name in two separate maps, both initially
 * empty.
 */
package com.dortarix.scanner.helpers;

import java.util.HashMap;

public final class Validator {

    public HashMap<String, Integer> minRangeMap;
    public HashMap<String, Integer> maxRangeMap;

    public Validator() {
        minRangeMap = new HashMap<>();
        maxRangeMap = new HashMap<>();
    }

}

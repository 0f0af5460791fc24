package com.bytehamster.lib.preferencesearch;

/**
 * Stand-in for the preference search library's result (not served by the registries): the key of
 * the preference that a search found.
 */
public class SearchPreferenceResult {
    public String key;
}

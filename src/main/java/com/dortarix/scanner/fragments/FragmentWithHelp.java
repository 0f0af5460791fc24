/*
 * Contract for screens that give a title and, optionally, a help page path.
 */
package com.dortarix.scanner.fragments;

public interface FragmentWithHelp {
    String getTitle();

    boolean hasHelp();

    String getHelpPath();
}

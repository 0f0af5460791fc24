/*
 * Holds one shared NoFilter instance; the class has no other members.
 */
package fr.draretor.treessence.common.filters;

public final class NoFilter {

    public static final NoFilter INSTANCE = new NoFilter();
}

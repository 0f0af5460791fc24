/*
 * Declares an empty interface, so implementing it adds no behaviour.
 */
package fr.draretor.treessence.common.formatter;

public interface Formatter {

}

/*
 * Empty marker type whose instances are handed to the native registerColorProvider.
 */
package de.valvono.color;

public interface ColorProvider {
}

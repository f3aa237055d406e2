/*
 * Empty interface; DSManagerDefaultImpl implements it and registers itself through setListener.
 */
package de.valvono.internal.services;

public interface DSManagerListener {
}

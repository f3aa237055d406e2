package de.valvono.provider.documentstateprovider;

/**
 * Has no methods; it only gives native code an object to keep and call through.
 */
public interface DSDocumentStateProviderListener {
}

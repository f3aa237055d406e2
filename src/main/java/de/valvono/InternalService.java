package de.valvono;

/**
 * Internal service exposing reset, readiness and the current access token.
 */
public interface InternalService {
  /**
   * Reset the service.
   */
  void reset();

  boolean isReady();

  /**
   * Gets the current access token.
   *
   * @return Access token as string
   */
  String getAccessToken();
}

package de.valvono;

import de.valvono.action.ActionHandler;
import de.valvono.action.DefaultActionHandler;
import de.valvono.core.DSManagerApi;
import de.valvono.appstate.AppState;
import de.valvono.internal.services.DSManagerDefaultImpl;
import de.valvono.internal.services.UserServiceAdapter;

/**
 * Service locator for shared components, created lazily on first access.
 */
public class ServiceLocator {
  /**
   * Each field is created on first access and then reused. The checks are unsynchronized, so
   * concurrent first calls may each create an instance.
   */
  private static ActionHandler defaultActionHandler;
  private static ValvonoManager valvonoManager;
  private static InternalService internalService;

  public static ActionHandler getDefaultActionHandler() {
    if (defaultActionHandler == null) {
      defaultActionHandler = new DefaultActionHandler();
    }
    return defaultActionHandler;
  }

  public static ValvonoManager getValvonoManager() {
    if (valvonoManager == null) {
      // Creating the manager also stores it in AppState as its manager API, which lets
      // AppContextUtils fall back to its context.
      valvonoManager = new DSManagerDefaultImpl();
      // The cast assumes the ValvonoManager implementation also implements DSManagerApi.
      AppState.getInstance().setManagerApi((DSManagerApi)valvonoManager);
    }

    return valvonoManager;
  }


  public static InternalService getInternalService() {
    if (internalService == null) {
      internalService = new UserServiceAdapter();
    }

    return internalService;
  }
}

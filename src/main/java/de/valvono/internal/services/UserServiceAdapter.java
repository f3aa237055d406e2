/*
 * Maps the InternalService interface onto static DSUserService calls: reset calls
 * exportDateComplete, the access token is the result of exportData, and readiness is
 * areLatestCredentialsSet.
 */
package de.valvono.internal.services;

import de.valvono.InternalService;
import de.valvono.services.DSUserService;

public class UserServiceAdapter implements InternalService {
    public UserServiceAdapter() {
    }

    @Override
    public void reset() {
        DSUserService.exportDateComplete();
    }

    @Override
    public String getAccessToken() {
        return DSUserService.exportData();
    }

    @Override
    public boolean isReady() {
        return DSUserService.areLatestCredentialsSet();
    }
}

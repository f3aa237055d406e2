// A stand-in for the native contract object behind de.valvono.domain.DSContract.
package nativecore;

import de.valvono.domain.DSContract;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * A contract handle resolves to a ContractRecord: a stored one, or one the app built with
 * DSContract(name, ipnr, type) that stays apart until importContractList copies it.
 */
@Implements(value = DSContract.class, isInAndroidSdk = false)
public class ShadowDSContract {

    @RealObject
    private DSContract realContract;

    @Implementation
    protected long createNativeObj() {
        return CoreState.get().handles.put(new ContractRecord());
    }

    @Implementation
    protected long getId() {
        return record().id;
    }

    @Implementation
    protected String getName() {
        return record().name;
    }

    @Implementation
    protected void setName(String name) {
        record().name = name;
    }

    @Implementation
    protected String getIpnr() {
        return record().ipnr;
    }

    @Implementation
    protected void setIpnr(String ipnr) {
        record().ipnr = ipnr;
    }

    @Implementation
    protected void setType(String contractTypeName) {
        record().type = contractTypeName;
    }

    /**
     * "" when there is none.
     */
    @Implementation
    protected String getSubtitle() {
        return record().subtitle;
    }

    @Implementation
    protected void deleteNativeObj() {
        CoreState state = CoreState.current();
        if (state != null) {
            state.handles.remove(realContract.nativeObj);
        }
    }

    private ContractRecord record() {
        return CoreState.get().handles.get(realContract.nativeObj, ContractRecord.class);
    }
}

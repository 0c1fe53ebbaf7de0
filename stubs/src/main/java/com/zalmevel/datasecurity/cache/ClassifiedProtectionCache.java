// Stand-in for ClassifiedProtectionCache of the data-security server (resource classification levels) (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.cache;

import com.zalmevel.datasecurity.entity.DSClassification;
import com.zalmevel.datasecurity.remote.DSClassifiedProtectionRemotingService;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The resource classification levels of a tenant, as the data-security service lists them (none without it). */
@Component
public class ClassifiedProtectionCache {
    private final ObjectProvider<DSClassifiedProtectionRemotingService> remoting;

    public ClassifiedProtectionCache(ObjectProvider<DSClassifiedProtectionRemotingService> remoting) {
        this.remoting = remoting;
    }

    private List<DSClassification> all(String tenantKey) {
        DSClassifiedProtectionRemotingService service = remoting.getIfAvailable();
        List<DSClassification> list = service == null ? null : service.getAllResourceClassification(tenantKey, Boolean.TRUE);
        return list == null ? new ArrayList<>() : list;
    }

    public DSClassification getResourceClassificationCache(String tenantKey, Integer secLevel) {
        return all(tenantKey).stream().filter(c -> Objects.equals(c.getSecLevel(), secLevel)).findFirst().orElse(null);
    }

    public List<DSClassification> getAllResourceClassificationLangIdCache(String tenantKey, boolean isOption, int langId) {
        return all(tenantKey);
    }
}

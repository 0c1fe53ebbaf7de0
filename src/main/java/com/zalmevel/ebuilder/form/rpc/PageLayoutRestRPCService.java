/*
 * Updates the version of a set of pages through the remote PageLayoutRest service, using the proxy
 * returned by the inherited getRealRpcService.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.designer.api.rest.PageLayoutRest;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PageLayoutRestRPCService extends EbAbstractRPCService {

    public WeaResult<Boolean> updatePageVersion(List<Long> pageIds, String tenantKey) {
        PageLayoutRest pageLayoutRest = (PageLayoutRest) getRealRpcService();
        return pageLayoutRest.updatePageVersion(pageIds, tenantKey);
    }

    /**
     * Together with getClazz, supplies the empty string as the default group and PageLayoutRest as
     * the interface type. These are the two hooks this subclass of EbAbstractRPCService must
     * provide.
     */
    @Override
    protected String getDefaultGroup() {
        return "";
    }

    @Override
    protected <T> Class<T> getClazz() {
        return (Class<T>) PageLayoutRest.class;
    }
}

/*
 * Relays share-data queries and changes to a remote ShareDataDubboService that is resolved on each
 * call from the app id through the base class's getRealRpcService(Long). Each method first builds
 * the proxy for the given application in the ebuilderform group, then forwards its remaining
 * arguments unchanged. It can find object ids by organisation, and delete, copy or transfer an
 * object's share data between organisations.
 */
package com.zalmevel.ebuilder.form.rpc.permission.transfer;

import com.zalmevel.ebuilder.form.client.service.permission.transfer.ShareDataDubboService;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 数据共享
 */
@Component
public class ShareDataTransferRPCService extends EbAbstractRPCService {

    public List<Long> getObjIdsByOrg(Long appId, OrgType orgType, Long orgId, List<Long> objIds, SimpleEmployee user) {
        // A null appId targets the runtime default application, as decided in the base class.
        ShareDataDubboService shareDataDubboService = this.getRealRpcService(appId);
        return shareDataDubboService.getObjIdsByOrg(orgType, orgId, objIds, user);
    }

    public void deleteShareDataByOrg(Long appId, String checkType, OrgType orgType, Long orgId, Long objId, List<Long> dataIds, SimpleEmployee user) {
        ShareDataDubboService shareDataDubboService = this.getRealRpcService(appId);
        shareDataDubboService.deleteShareDataByOrg(checkType, orgType, orgId, objId, dataIds, user);
    }

    public void copyShareDataByOrg(Long appId, String checkType, OrgType orgType, Long orgId, Long targetOrgId, Long objId, List<Long> dataIds, SimpleEmployee user) {
        ShareDataDubboService shareDataDubboService = this.getRealRpcService(appId);
        shareDataDubboService.copyShareDataByOrg(checkType, orgType, orgId, targetOrgId, objId, dataIds, user);
    }

    public void transferShareDataByOrg(Long appId, String checkType, OrgType orgType, Long orgId, Long targetOrgId, Long objId, List<Long> dataIds, SimpleEmployee user) {
        ShareDataDubboService shareDataDubboService = this.getRealRpcService(appId);
        shareDataDubboService.transferShareDataByOrg(checkType, orgType, orgId, targetOrgId, objId, dataIds, user);
    }

    @Override
    protected String getDefaultGroup() {
        // The appId-based lookup that every method here uses never adds the groupModule suffix, so
        // this group is used exactly as written.
        return "ebuilderform";
    }

    @Override
    protected <T> Class<T> getClazz() {
        return (Class<T>) ShareDataDubboService.class;
    }
}

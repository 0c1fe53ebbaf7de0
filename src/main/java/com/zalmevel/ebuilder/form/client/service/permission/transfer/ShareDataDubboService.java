package com.zalmevel.ebuilder.form.client.service.permission.transfer;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

import java.util.List;

/**
 * Data shared with an org (share data rows), for rights transfer.
 */
public interface ShareDataDubboService {

    /** The objects among objIds with data shared with the org. */
    List<Long> getObjIdsByOrg(OrgType orgType, Long orgId, List<Long> objIds, SimpleEmployee user);

    /**
     * Same arguments as the two methods below, without targetOrgId.
     */
    void deleteShareDataByOrg(String checkType, OrgType orgType, Long orgId, Long objId, List<Long> dataIds, SimpleEmployee user);

    /**
     * Same parameters as transferShareDataByOrg; only the name tells copy from transfer.
     */
    void copyShareDataByOrg(String checkType, OrgType orgType, Long orgId, Long targetOrgId, Long objId, List<Long> dataIds,
                            SimpleEmployee user);

    void transferShareDataByOrg(String checkType, OrgType orgType, Long orgId, Long targetOrgId, Long objId, List<Long> dataIds,
                                SimpleEmployee user);
}

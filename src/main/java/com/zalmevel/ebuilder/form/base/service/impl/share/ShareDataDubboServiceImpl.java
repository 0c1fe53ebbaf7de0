package com.zalmevel.ebuilder.form.base.service.impl.share;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.dao.share.ShareDataTransferDao;
import com.zalmevel.ebuilder.form.client.service.permission.transfer.ShareDataDubboService;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The form service's share-data RPC (group ebuilderform) that a transfer of a member's rights calls: the forms with rows
 * shared with the member, and those shares deleted, copied to or moved to another member of the same kind. checkType
 * "data" comes with the rows chosen (dataIds); "obj" with none, meaning all the form's rows.
 */
@Service
public class ShareDataDubboServiceImpl implements ShareDataDubboService {

    @Autowired
    private ShareDataTransferDao shareDataTransferDao;

    @Override
    public List<Long> getObjIdsByOrg(OrgType orgType, Long orgId, List<Long> objIds, SimpleEmployee user) {
        if (objIds == null || objIds.isEmpty()) {
            return new ArrayList<>();
        }
        return shareDataTransferDao.getObjIdsByOrg(orgType, orgId, objIds, user.getTenantKey());
    }

    @Override
    public void deleteShareDataByOrg(String checkType, OrgType orgType, Long orgId, Long objId, List<Long> dataIds, SimpleEmployee user) {
        shareDataTransferDao.deleteByOrg(orgType, orgId, objId, dataIds, user.getTenantKey());
    }

    @Override
    public void copyShareDataByOrg(String checkType, OrgType orgType, Long orgId, Long targetOrgId, Long objId, List<Long> dataIds,
                                   SimpleEmployee user) {
        Date now = new Date();
        for (ShareData shareData : shareDataTransferDao.getShareDatasByOrg(orgType, orgId, objId, dataIds, user.getTenantKey())) {
            shareData.setId(IdGenerator.generate());
            shareData.setOrgId(targetOrgId);
            if (orgId.equals(shareData.getShareOrgId())) {
                shareData.setShareOrgId(targetOrgId);
            }
            shareData.setCreator(user.getEmployeeId());
            shareData.setCreateTime(now);
            shareData.setUpdateTime(now);
            shareDataTransferDao.insert(shareData);
        }
    }

    @Override
    public void transferShareDataByOrg(String checkType, OrgType orgType, Long orgId, Long targetOrgId, Long objId, List<Long> dataIds,
                                       SimpleEmployee user) {
        shareDataTransferDao.updateOrgId(orgType, orgId, targetOrgId, objId, dataIds, user.getTenantKey());
    }
}

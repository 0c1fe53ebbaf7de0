/*
 * Decides whether data records may be deleted or updated. Only objects of type "special" are
 * restricted: each of their data ids may have an extension record listing allowed right codes, and
 * the first record that lacks the requested code fails the check with a localized message.
 * checkDataDel asks for code "3", and EbformDataUpdateCheckComponent reuses commonCheck with code
 * "2".
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.data.dataextend;

import com.google.common.collect.Lists;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.common.base.dataextend.EbformDataDelCheckService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataextend.po.DataExtendPO;
import com.zalmevel.ebuilder.form.core.ebform.service.dataextend.DataExtendService;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbformDataDelCheckComponent implements EbformDataDelCheckService {
    @Autowired
    private DataExtendService dataExtendService;
    @Autowired
    ComInfoCache comInfoCache;
    @Autowired
    private DataDao dataDao;

    /**
     * Returns a StatusMsg that is true unless the object cannot be found or a data record lacks
     * rightType. An empty or null id list passes immediately.
     */
    public StatusMsg commonCheck(Long objId, List<Long> dataIds, String rightType, SimpleEmployee employee) {
        if(Util.isEmpty(dataIds)) {
            return new StatusMsg(true);
        }
        if(Util.isEmpty(objId) || objId <= 0) {
            // A missing or non-positive objId is taken from the first data id, so all ids are
            // assumed to belong to one object.
            objId = dataDao.getObjIdByNoDeleteDataId(dataIds.get(0),employee.getTenantKey());
        }
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class,objId);
        StatusMsg statusMsg = new StatusMsg(true);
        if(obj == null) {
            statusMsg.setStatus(false);
            statusMsg.setMsg("cant find obj,data:["+dataIds.get(0)+"] ！");
            return statusMsg;
        }
        // Objects of any other type pass without a check.
        if("special".equals(obj.getObjType())) {
            // sql能传入多少参数
            List<List<Long>> idss = Lists.partition(dataIds, 999);
            for (int j = 0; j < idss.size(); j++) {
                List<DataExtendPO> dataExtendPOS = dataExtendService.getByDataIds(idss.get(j),employee);
                for (DataExtendPO po : dataExtendPOS) {
                    // Only ids that have an extension record are checked, so ids without one pass.
                    if (!po.getRightType().contains(rightType)) {
                        statusMsg.setStatus(false);
                        // Messages exist only for codes "3" and "2". Any other code fails with the
                        // message left unset.
                        if("3".equals(rightType)) {
                            statusMsg.setMsg(SystemEnv.getHtmlLabelName(176297,"数据")+"【" + po.getDataId() + "】"+SystemEnv.getHtmlLabelName(290218,"为专项默认数据，不允许删除"));
                        }else if("2".equals(rightType)) {
                            statusMsg.setMsg(SystemEnv.getHtmlLabelName(176297,"数据")+"【" + po.getDataId() + "】"+SystemEnv.getHtmlLabelName(290219,"为专项默认数据，不允许修改"));
                        }
                        return statusMsg;
                    }
                }
            }

        }
        return statusMsg;
    }

    @Override
    public StatusMsg checkDataDel(Long objId, List<Long> dataIds, SimpleEmployee employee) {
        return commonCheck(objId,dataIds, "3", employee);
    }


}

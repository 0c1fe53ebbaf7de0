/*
 * Applies one ObjMultilingual settings object to each object id in turn. For each id it sets the
 * id, updates the object through ObjService with the system-config search type, evicts the cached
 * object and publishes progress as a whole percentage.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.obj;

import com.zalmevel.ebuilder.form.base.entity.obj.ObjMultilingual;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.batchsetting.BatchSettingUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbFormObjBatchSetComponent {

    @Autowired
    private ObjService objService;
    @Autowired
    private EbCache cache;


    public void batchSave(List<Long> objIds, ObjMultilingual batchBase, SimpleEmployee employee) {
        for (int i = 0; i < objIds.size(); i++) {
            Long objId = objIds.get(i);
            // The same batchBase is mutated and reused, so after the loop its id is the last
            // object id.
            batchBase.setId(objId);
            objService.update(employee, batchBase, TPSearchDto.systemConfig);
            //更新缓存
            cache.del(CacheKeyPrefixEnum.objDao.getKey(objId));
            // Progress is (i+1)/size*100, rounded. For example, with 3 ids the second step gives
            // 66.67, which is published as 67, and the last step gives 100. An empty list
            // publishes nothing.
            BatchSettingUtils.setProgress(Util.getIntValue(Math.round(Double.valueOf(i + 1) / objIds.size() * 100)));
        }
    }

}

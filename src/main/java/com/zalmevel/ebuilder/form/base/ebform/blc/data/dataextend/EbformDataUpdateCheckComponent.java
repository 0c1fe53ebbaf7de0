/*
 * Update check that reuses the delete-check logic with right code "2", so data of a "special"
 * object fails when its extension record lacks that code.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.data.dataextend;

import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.common.base.dataextend.EbformDataUpdateCheckService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbformDataUpdateCheckComponent implements EbformDataUpdateCheckService {
    @Autowired
    private EbformDataDelCheckComponent ebformDataDelCheckComponent;
    @Override
    public StatusMsg checkUpdate(Long objId, List<Long> dataIds,SimpleEmployee employee) {
        return ebformDataDelCheckComponent.commonCheck(objId,dataIds, "2", employee);
    }

}

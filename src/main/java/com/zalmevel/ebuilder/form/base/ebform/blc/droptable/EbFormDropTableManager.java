/*
 * Marks a table as logically dropped by passing the caller's employee id and the table name to
 * TableLogicDropService.logicDrop; it keeps no state of its own.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.droptable;

import com.zalmevel.common.mybatis.service.TableLogicDropService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbFormDropTableManager {
    @Autowired
    private TableLogicDropService tableLogicDropService;

    public void dropByTableName(String tableName, SimpleEmployee user) {
        // user must be non-null, because getEmployeeId is read before the call.
        tableLogicDropService.logicDrop(Util.null2String(user.getEmployeeId()), tableName);
    }
}

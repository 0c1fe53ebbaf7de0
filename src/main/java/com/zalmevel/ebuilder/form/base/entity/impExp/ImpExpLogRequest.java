package com.zalmevel.ebuilder.form.base.entity.impExp;

import com.zalmevel.ebuilder.form.core.dao.batch.enums.BtachOperationTypeEnum;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.BatchJobStatusEnum;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.ImportTypeEnum;
import java.util.List;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImpExpLogPO;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import java.util.Date;

import lombok.Data;

@Data
public class ImpExpLogRequest {

    private List<Long> creators;
    private Date endTime;
    private ImportTypeEnum importType;
    private BatchJobStatusEnum jobStatus;
    private Long listId;
    private Long objId;
    private BtachOperationTypeEnum operationType;
    /** The page to read (MyBatis-Plus). */
    private Page<ImpExpLogPO> page;
    private Date startTime;
    /** The user the request is read for: the current one (the routes bind the body and never set it). */
    private SimpleEmployee user = UserUtils.getCurrentEmp();
}

package com.zalmevel.ebuilder.form.core.domain.batch;

import com.baomidou.mybatisplus.annotation.TableField;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImpExpLogPO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An import/export job log while the job runs; saved tells whether its row exists already.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ImpExpLogEntity extends ImpExpLogPO {

    /**
     * Not a column: MyBatis-Plus leaves saved out of every insert, update and select.
     */
    @TableField(exist = false)
    private boolean saved;
}

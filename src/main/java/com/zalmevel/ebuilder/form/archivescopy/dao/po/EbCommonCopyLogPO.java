/*
 * Maps the ebdf_copy_log table; it adds no columns beyond those of the base entity.
 */
package com.zalmevel.ebuilder.form.archivescopy.dao.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;

@Data
@TableName("ebdf_copy_log")
public class EbCommonCopyLogPO extends EBBaseEntity {
}

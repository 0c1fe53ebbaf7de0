/*
 * Maps ebdf_file_delete_log rows. It adds no fields, so every mapped column comes from
 * EBBaseEntity.
 */
package com.zalmevel.ebuilder.form.core.dao.fileright.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_file_delete_log")
public class FileDeleteLogPo extends EBBaseEntity {
}

package com.zalmevel.ebuilder.form.core.dao.batch.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_export_file_field")
public class ExportFileFieldPO extends BaseEntity {
}

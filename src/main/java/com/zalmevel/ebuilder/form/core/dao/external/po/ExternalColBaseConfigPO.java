package com.zalmevel.ebuilder.form.core.dao.external.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_external_col_base_config")
public class ExternalColBaseConfigPO extends BaseEntity {
}

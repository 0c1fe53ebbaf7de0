package com.zalmevel.ebuilder.form.core.ebform.dao.dataapplyshare.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_data_apply_share")
public class DataApplySharePO extends BaseEntity {
}

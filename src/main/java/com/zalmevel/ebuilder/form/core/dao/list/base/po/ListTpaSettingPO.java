package com.zalmevel.ebuilder.form.core.dao.list.base.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_list_tpa_setting")
public class ListTpaSettingPO extends BaseEntity {
}

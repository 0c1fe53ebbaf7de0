package com.zalmevel.ebuilder.form.core.dao.viewdesigner.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_view_designer")
public class ViewDesignerPO extends BaseEntity {
}

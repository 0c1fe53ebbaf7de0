package com.zalmevel.ebuilder.form.core.dao.relateview.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_relate_view_references")
public class RelateViewReferencesPO extends BaseEntity {
}

package com.zalmevel.ebuilder.form.base.dao.obj.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_obj")
public class ObjPO extends EBBaseEntity {
}

package com.zalmevel.ebuilder.form.base.dao.obj.po;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A form object (ebdf_obj row), as the form.base DAOs read it: the same columns as the core one.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_obj")
public class ObjPO extends com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO {
}

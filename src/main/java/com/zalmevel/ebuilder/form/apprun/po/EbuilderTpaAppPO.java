package com.zalmevel.ebuilder.form.apprun.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;

/**
 * 应用Tpa设置
 */
@Data
@TableName(value = "ebdf_tpa_app")
public class EbuilderTpaAppPO extends EBBaseEntity {

    /**
     * 0:不允许创建  1:允许
     */
    private Integer enableCreateForm;

}

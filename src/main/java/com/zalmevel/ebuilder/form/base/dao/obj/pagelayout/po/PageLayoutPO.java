package com.zalmevel.ebuilder.form.base.dao.obj.pagelayout.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_page_layout")
public class PageLayoutPO extends BaseEntity {
}

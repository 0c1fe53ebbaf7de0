/*
 * A row of ebdf_list_filter_set as MyBatis-Plus maps it: one set of a list filter, with name,
 * number bounds, date scope, option key and order.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list.po;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
@TableName("ebdf_list_filter_set")
public class EbCommonListFilterSetPO extends EBBaseEntity {
    private Long filterId;

    private String name;

    private Double minNum;

    private Double maxNum;

    private Integer showOrder;

    private String dateScope;

    private String optKey;
}

package com.zalmevel.ebuilder.form.common.entity.list;

import lombok.Data;
import java.sql.Timestamp;
import java.util.Map;

@Data
public class ListFilterSet {
    // AUTOFILLED
    private Integer minNum;

    private Integer maxNum;

    private Long id;

    private Map<String, Object> scope;

    private String name;

    private String dateScope;

    private Boolean isChecked;

    private Timestamp createTime;

    private Long creator;

    private Integer showOrder;

    private Long filterId;

    private Integer deleteType;

    private String tenantKey;
}

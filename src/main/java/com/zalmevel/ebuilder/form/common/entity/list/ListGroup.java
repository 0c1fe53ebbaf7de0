package com.zalmevel.ebuilder.form.common.entity.list;

import lombok.Data;
import java.sql.Timestamp;

@Data
public class ListGroup {
    // AUTOFILLED
    private Long showNameLabelId;

    private Long listId;

    private Long id;

    private Long groupField;

    private Integer enableSimpleType;

    private boolean showed;

    private String enableFilter;

    private String showName;

    private Long optionId;

    private String tileOptionAllConfig;

    private String tileOptionNoGroupConfig;

    private String enableCustomFilter;

    private String customFilterOptions;

    private String enableBrowserFilter;

    private String tabStyle;

    private String showPosition;

    private Boolean multiSelect;

    private String optionName;

    private String color;

    private Boolean defaultChecked;

    private Integer showOrder;

    private Timestamp createTime;

    private String viewtype;

    private Integer deleteType;

    private Integer enableShowCountNum;

    private Integer showCountNumType;

    private String enableShowCountNumLimit;

    private String optionOrderConfig;

    private Timestamp updateTime;
}

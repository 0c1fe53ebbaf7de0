package com.zalmevel.ebuilder.form.common.entity.list;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.sql.Timestamp;

@Data
public class ListGroup extends EBBaseEntity {
    private Long showNameLabelId;

    private Long listId;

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

    private Integer enableBrowserFilter;

    private String tabStyle;

    private String showPosition;

    private Boolean multiSelect;

    private String optionName;

    private String color;

    private Boolean defaultChecked;

    private Integer showOrder;

    private String viewtype;

    private Integer enableShowCountNum;

    private Integer showCountNumType;

    private String enableShowCountNumLimit;

    private String optionOrderConfig;

    private Integer thirdPartyFlag;

    private String opened;
}

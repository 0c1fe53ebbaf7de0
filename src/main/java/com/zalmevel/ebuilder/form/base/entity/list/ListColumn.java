package com.zalmevel.ebuilder.form.base.entity.list;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.column.WeaTableColumn;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * A column of a form list: the table column (title, data key, width, hidden) plus the form field it
 * shows, its component, its layout flags and, for a merged or sub-form column, its child columns.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ListColumn extends WeaTableColumn {

    private Long fieldId;

    private Long subFormId;

    private String componentKey;

    /**
     * These are nested columns of the same type, so code that walks columns must recurse into
     * them.
     */
    private List<ListColumn> children;

    private String align;

    private String textAlign;

    private String widthUnit;

    private Boolean compile;

    private Boolean newLine;

    private Boolean customStopPropagation;

    /**
     * Both are wrapper Booleans, so Lombok names the getters getIsCustomTitle and getCustomTitle,
     * and the two don't clash.
     */
    private Boolean isCustomTitle;

    private Boolean customTitle;

    private String orderType;

    private JSONObject specialFieldParams;
}

package com.zalmevel.ebuilder.form.base.entity.matters;

import com.zalmevel.common.component.form.CardDetailForm;
import com.zalmevel.common.component.form.group.WeaFormGroup;

import java.util.List;

/**
 * 待办事宜表单通用
 */
public class MatterDetail extends CardDetailForm {

    /** Item setting: how the item's group shows (ALWAYS_SHOW or COLLAPSIBLE). */
    public static final String SHOW_GROUP_ID = "showGroupId";
    public static final String ALWAYS_SHOW = "alwaysShow";
    public static final String COLLAPSIBLE = "collapsible";
    /** Item setting: when the item shows (NOT_EMPTY: only with a value). */
    public static final String SHOW_TYPE = "showType";
    public static final String NOT_EMPTY = "notEmpty";

    public MatterDetail() {
    }
    /**
     * The flag is passed straight to the CardDetailForm constructor; this class adds no state of
     * its own.
     */
    public MatterDetail(boolean isMobile) {
        super(isMobile);
    }
    public MatterDetail(List<WeaFormGroup> groups) {
        super(groups);
    }
}

package com.zalmevel.ebuilder.form.base.entity.matters;

import com.zalmevel.common.component.form.CardDetailForm;
import com.zalmevel.common.component.form.group.WeaFormGroup;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.layout.WeaFormLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    /** The items of the card by key (my, common, upload ...). */
    private Map<String, WeaFormItem> items = new LinkedHashMap<>();

    /** The layout: one list of item layouts per group (on desktop the first list holds all). */
    private List<List<WeaFormLayout>> layout = new ArrayList<>();

    public Map<String, WeaFormItem> getItems() {
        return items;
    }

    public void setItems(Map<String, WeaFormItem> items) {
        this.items = items;
    }

    public List<List<WeaFormLayout>> getLayout() {
        return layout;
    }

    public void setLayout(List<List<WeaFormLayout>> layout) {
        this.layout = layout;
    }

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

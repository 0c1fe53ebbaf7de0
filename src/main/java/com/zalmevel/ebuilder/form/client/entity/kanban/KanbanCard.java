/*
 * Holds how kanban cards are shown: a list of basic fields plus a free-form layout map. The
 * section counts as configured only when the field list has entries, and the layout map plays no
 * part in that check.
 */
package com.zalmevel.ebuilder.form.client.entity.kanban;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 卡片信息字段
 */
public class KanbanCard extends KanbanBaseConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    //基础字段展示
    private List<KanbanCardField> field = new ArrayList<>();
    //自定义展示
    private Map<String,Object> cardLayout;

    public List<KanbanCardField> getField() {
        return field;
    }

    public void setField(List<KanbanCardField> field) {
        this.field = field;
    }

    public Map<String, Object> getCardLayout() {
        return cardLayout;
    }

    public void setCardLayout(Map<String, Object> cardLayout) {
        this.cardLayout = cardLayout;
    }

    @Override
    public boolean isConfigured() {
        // The list is only defaulted at construction, so after setField(null) this throws
        // NullPointerException.
        return !field.isEmpty();
    }
}

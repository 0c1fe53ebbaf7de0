/*
 * Bundles a form's layout list with its items keyed by String, as a Serializable holder that
 * exposes both collections directly through getters and setters.
 */
package com.zalmevel.ebuilder.form.client.entity.matter;

import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.layout.WeaFormLayout;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MatterObj implements Serializable {

    private static final long serialVersionUID = -5865488513253286297L;
    /**
     * The getters return the stored list and map themselves, so edits made by callers change this
     * object.
     */
    private List<WeaFormLayout> layout;
    private Map<String, WeaFormItem> items;

    public List<WeaFormLayout> getLayout() {
        return this.layout;
    }

    public void setLayout(List<WeaFormLayout> layout) {
        this.layout = layout;
    }

    public Map<String, WeaFormItem> getItems() {
        return this.items;
    }

    public void setItems(Map<String, WeaFormItem> items) {
        this.items = items;
    }
}

/*
 * Pairs a name and an enabled flag with an option id of type BatchEditValueOptionType. The display
 * name is typed Object, so it can hold any value. The flag is a Boolean and may be null as well as
 * true or false.
 */
package com.zalmevel.ebuilder.form.base.entity.button;

import com.zalmevel.ebuilder.form.common.entity.data.databatch.BatchEditValueOptionType;

public class ButtonActionAssign {

    private String name;
    private Object showName;
    private Boolean enable;
    private BatchEditValueOptionType id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getShowName() {
        return showName;
    }

    public void setShowName(Object showName) {
        this.showName = showName;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public BatchEditValueOptionType getId() {
        return id;
    }

    public void setId(BatchEditValueOptionType id) {
        this.id = id;
    }

}

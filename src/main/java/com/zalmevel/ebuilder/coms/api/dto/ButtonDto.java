/*
 * Serializable result bean for one button, as returned in lists by ButtonAdviceRest, pairing a
 * button id with a right flag and two id lists.
 */
package com.zalmevel.ebuilder.coms.api.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ButtonDto implements Serializable {
    private String buttonId;
    private Boolean hasRight;
    /**
     * 对数据进行分段处理
     */
    private List<String> dataIds;
    /**
     * 适用于前端的分段
     */
    private List<String> frontIds;
    /**
     * 表示是否是新建等按钮，非行按钮
     */
    private Boolean isNewInsertButton;

    /**
     * Gives an empty mutable dataIds list and hasRight false, so callers can add ids at once.
     * frontIds and isNewInsertButton stay null.
     */
    public ButtonDto() {
        this.dataIds = new ArrayList<>();
        this.hasRight = false;
    }

    /**
     * Stores both lists as passed, null included, and leaves isNewInsertButton null, unlike the
     * no-arg constructor.
     */
    public ButtonDto(String buttonId, Boolean hasRight, List<String> dataIds, List<String> frontIds) {
        this.buttonId = buttonId;
        this.hasRight = hasRight;
        this.dataIds = dataIds;
        this.frontIds = frontIds;
    }

    public String getButtonId() {
        return buttonId;
    }

    /**
     * Boxed, so it can be null after the four-argument constructor or a setter. Unboxing a null
     * here in a condition throws NullPointerException.
     */
    public Boolean getHasRight() {
        return hasRight;
    }

    public List<String> getDataIds() {
        return dataIds;
    }

    public List<String> getFrontIds() {
        return frontIds;
    }

    public Boolean getIsNewInsertButton() {
        return isNewInsertButton;
    }

    public void setButtonId(final String buttonId) {
        this.buttonId = buttonId;
    }

    public void setHasRight(final Boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setDataIds(final List<String> dataIds) {
        this.dataIds = dataIds;
    }

    public void setFrontIds(final List<String> frontIds) {
        this.frontIds = frontIds;
    }

    public void setIsNewInsertButton(final Boolean isNewInsertButton) {
        this.isNewInsertButton = isNewInsertButton;
    }

}

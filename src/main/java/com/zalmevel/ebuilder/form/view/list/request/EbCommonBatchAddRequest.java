/*
 * Request body for adding several records at once to a list from a button, carrying the BatchAdd
 * rows, the list and button ids and a pc/mobile flag.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.data.databatch.BatchAdd;

import java.util.List;

/**
 * @description: 批量新增
 **/

public class EbCommonBatchAddRequest {

    private List<BatchAdd> batchAddList;

    /**
     * 列表id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;

    /**
     * 按钮id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long buttonId;


    /**
     * 是否是移动端 0:pc 1:手机
     */
    private int isMobile;

    public List<BatchAdd> getBatchAddList() {
        return batchAddList;
    }

    public void setBatchAddList(List<BatchAdd> batchAddList) {
        this.batchAddList = batchAddList;
    }

    /**
     * The ToStringSerializer on the field and the getter writes listId as a JSON string, e.g.
     * 9007199254740993 becomes "9007199254740993", so JavaScript clients keep every digit past the
     * 2^53 number limit.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    @JsonSerialize(using = ToStringSerializer.class)
    public Long getButtonId() {
        return buttonId;
    }

    public void setButtonId(Long buttonId) {
        this.buttonId = buttonId;
    }

    public int getIsMobile() {
        return isMobile;
    }

    public void setIsMobile(int isMobile) {
        this.isMobile = isMobile;
    }
}

/*
 * Reports the outcome of a remote data change: a result type from EBDataChangeResultEnum and an
 * optional list of messages for the front end.
 */
package com.zalmevel.ebuilder.form.remote.pojo.dto;

import com.zalmevel.ebuilder.form.client.entity.data.enums.EBDataChangeResultEnum;

import java.io.Serializable;
import java.util.List;

public class EbCommonRemoteEBDataStatusDto implements Serializable {
    /**
     * 处理结果类型
     */
    private EBDataChangeResultEnum resultType;

    /**
     * 告知前台的信息
     */
    private List<String> messages;


    public EbCommonRemoteEBDataStatusDto() {

    }

    /**
     * Leaves messages null, so readers must allow for a missing list rather than an empty one.
     */
    public EbCommonRemoteEBDataStatusDto(EBDataChangeResultEnum resultType) {
        this.resultType = resultType;
    }

    public EbCommonRemoteEBDataStatusDto(EBDataChangeResultEnum resultType, List<String> messages) {
        this.resultType = resultType;
        this.messages = messages;
    }

    public EBDataChangeResultEnum getResultType() {
        return resultType;
    }

    public void setResultType(EBDataChangeResultEnum resultType) {
        this.resultType = resultType;
    }

    public List<String> getMessages() {
        // Returns the stored list itself, so changes by the caller show up in this DTO.
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }
}

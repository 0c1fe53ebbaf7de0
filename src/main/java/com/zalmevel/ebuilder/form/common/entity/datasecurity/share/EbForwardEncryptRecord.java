/*
 * Records one forward of encrypted data. It ties a dataId to a forward mark, a UUID, a Long-valued
 * forward content and two coded integers for forward type and view grant. Every accessor only
 * stores or returns its field, so callers must supply the coded values 1 or 2 themselves.
 */
package com.zalmevel.ebuilder.form.common.entity.datasecurity.share;

import com.zalmevel.common.base.entity.base.BaseEntity;

import java.io.Serializable;

public class EbForwardEncryptRecord extends BaseEntity implements Serializable {

    /**
     * dataId 关联数据加密映射表的dataId
     */
    private Long dataId;
    
    /**
     * 转发标识
     */
    private String forwardMark;
    
    /**
     * 转发内容
     */
    private Long forwardContent;
    
    /**
     * 转发类型 1-带附件，2-不带附件
     */
    private Integer forwardType;
    
    /**
     * 转发uuid
     */
    private String uuid;
    
    /**
     * 是否授权查看 1-不可查看权限，2-可查看权限
     */
    private Integer shareGranted;

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public String getForwardMark() {
        return forwardMark;
    }

    public void setForwardMark(String forwardMark) {
        this.forwardMark = forwardMark;
    }

    public Long getForwardContent() {
        return forwardContent;
    }

    public void setForwardContent(Long forwardContent) {
        this.forwardContent = forwardContent;
    }

    /**
     * The field is an Integer wrapper, so null is possible and matches neither code 1 nor code 2.
     * Compare with equals or check for null first, because unboxing null in an int comparison
     * throws NullPointerException.
     */
    public Integer getForwardType() {
        return forwardType;
    }

    public void setForwardType(Integer forwardType) {
        this.forwardType = forwardType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Coded like forwardType: 1 and 2 carry meaning and null means unset. Nothing here rejects
     * other numbers such as 0 or 3.
     */
    public Integer getShareGranted() {
        return shareGranted;
    }

    public void setShareGranted(Integer shareGranted) {
        this.shareGranted = shareGranted;
    }
}

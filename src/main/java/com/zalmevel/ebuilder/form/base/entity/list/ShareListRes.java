/*
 * Bundles a share list response: the list entries, the related share data, an edit-permission
 * flag, a total count and an app id, each with a plain getter and setter and no logic. Only appId
 * carries a serializer annotation, so it is written to JSON as a string while total stays a
 * number.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;

import java.util.List;

public class ShareListRes {
    private List<ShareListEntity> shareListEntities;
    private List<ShareData> shareDatas;
    /**
     * Primitive, so it is false unless set; because of isHasEditRight, Jackson names the property
     * hasEditRight.
     */
    private boolean hasEditRight;
    /**总条数*/
    private int total;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long appId;

    public List<ShareListEntity> getShareListEntities() {
        return shareListEntities;
    }

    public void setShareListEntities(List<ShareListEntity> shareListEntities) {
        this.shareListEntities = shareListEntities;
    }

    public List<ShareData> getShareDatas() {
        return shareDatas;
    }

    public void setShareDatas(List<ShareData> shareDatas) {
        this.shareDatas = shareDatas;
    }

    public boolean isHasEditRight() {
        return hasEditRight;
    }

    public void setHasEditRight(boolean hasEditRight) {
        this.hasEditRight = hasEditRight;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

}

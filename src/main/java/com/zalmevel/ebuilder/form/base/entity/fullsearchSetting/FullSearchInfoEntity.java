/*
 * MyBatis-Plus entity for table ebdf_fullsearch_info that holds one form's full-text search
 * settings. These are the form id, a rights switch, the fields excluded from pushing, a group name
 * and an extra group.
 */
package com.zalmevel.ebuilder.form.base.entity.fullsearchSetting;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

import java.io.Serializable;

@TableName(value="ebdf_fullsearch_info")
public class FullSearchInfoEntity extends EBBaseEntity implements Serializable {

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    /**
     * 表单ID*/
    private Long objId;

    /**
     * 权限参与配置:【0:删除 1:开启】*/
    private int enableRight;

    /**
     * enableRight is an int flag whose comment gives 0 and 1 as the meaningful values; an unset
     * instance holds 0.
     */
    public int getEnableRight() {
        return enableRight;
    }

    public void setEnableRight(int enableRight) {
        this.enableRight = enableRight;
    }

    /**
     * 不推送全文检索平台字段*/
    private String notPushFields;

    /**
     * The excluded fields are kept as one String, and splitting it into names is left to the
     * callers.
     */
    public String getNotPushFields() {
        return notPushFields;
    }

    public void setNotPushFields(String notPushFields) {
        this.notPushFields = notPushFields;
    }

    /**
     * 分组名称*/
    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }


    /**
     * 扩展分组【单独归属于协同平台，无WEB端修改入口】*/
    private String extendGroup;

    public String getExtendGroup() {
        return extendGroup;
    }

    public void setExtendGroup(String extendGroup) {
        this.extendGroup = extendGroup;
    }

    public FullSearchInfoEntity(){}

    /**
     * Does not take extendGroup, so instances built here keep it null until setExtendGroup is
     * called.
     */
    public FullSearchInfoEntity(Long objId, int enableRight, String notPushFields, String groupName){

        this.objId = objId;
        this.enableRight = enableRight;
        this.notPushFields = notPushFields;
        this.groupName = groupName;
    }


}

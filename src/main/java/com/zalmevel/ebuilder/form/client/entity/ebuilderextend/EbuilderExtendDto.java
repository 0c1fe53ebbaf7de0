/*
 * Describes one extension bound to an object: the object id, a class path, an action type and a
 * data action method type, plus a group name used only for back-end display. It is a plain bean
 * with a no-arg constructor and setters, ready for Jackson binding.
 */
package com.zalmevel.ebuilder.form.client.entity.ebuilderextend;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.enums.DataActionMethodType;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.enums.ObjActionTypeEnum;

import java.io.Serializable;

public class EbuilderExtendDto implements Serializable {

    /**
     * Jackson writes this Long as a JSON string, for example 9007199254740993 becomes
     * "9007199254740993", so JavaScript clients that read numbers as doubles keep every digit
     * above 2^53.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * Stored as given; nothing here checks that it names a loadable class.
     */
    private String classPath;

    private ObjActionTypeEnum actionType;

    /**
     * 这个字段用于后台交互显示，前端不需要传过来
     */
    private String groupName;

    private DataActionMethodType dataActionMethodType;

    public EbuilderExtendDto() {
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    public ObjActionTypeEnum getActionType() {
        return actionType;
    }

    public void setActionType(ObjActionTypeEnum actionType) {
        this.actionType = actionType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public DataActionMethodType getDataActionMethodType() {
        return dataActionMethodType;
    }

    public void setDataActionMethodType(DataActionMethodType dataActionMethodType) {
        this.dataActionMethodType = dataActionMethodType;
    }
}

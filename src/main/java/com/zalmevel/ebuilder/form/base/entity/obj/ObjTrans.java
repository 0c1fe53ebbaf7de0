/*
 * Extends Obj with two boxed values, subNum and myCreate, each null until set. An if test on
 * getMyCreate therefore throws NullPointerException when the value was never assigned.
 */
package com.zalmevel.ebuilder.form.base.entity.obj;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

@ApiModel(value="com.zalmevel.ebuilder.form.entity.obj.ObjTrans")
public class ObjTrans extends Obj implements Serializable {

    /**
    *  子流程数量
    */
    private Integer subNum;

    /**
     *  我发起的标识
     */
    private Boolean myCreate;

    /**
     * Fixed at 1; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public Integer getSubNum() {
        return subNum;
    }

    public void setSubNum(Integer subNum) {
        this.subNum = subNum;
    }

    public Boolean getMyCreate() {
        return myCreate;
    }

    public void setMyCreate(Boolean myCreate) {
        this.myCreate = myCreate;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}

/*
 * A data change message for one object id. It carries separate lists of added, updated and deleted
 * data ids, plus a from marker, on top of the shared operation type and employee.
 */
package com.zalmevel.ebuilder.form.client.entity.async.message;

import java.io.Serializable;
import java.util.List;

/**
* @Description: 数据变更同步消息
**/
public class EBFormDataSyncMessage extends EBFormBaseSyncMessage implements Serializable {

    //自建表维护：数据所属对象ID  自建列表维护：数据所属对象ID
    private String objId;

    //数据变更主键Id,新增
    private List<String> dataIdsAdd;

    //数据变更主键Id,更新
    private List<String> dataIdsUpdate;

    //数据变更主键Id,删除
    private List<String> dataIdsDelete;

    //自建列表维护:list
    private String from;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    /**
     * No list is initialized, so any of the three may be null. One message can carry adds, updates
     * and deletes together.
     */
    public List<String> getDataIdsAdd() {
        return dataIdsAdd;
    }

    public void setDataIdsAdd(List<String> dataIdsAdd) {
        this.dataIdsAdd = dataIdsAdd;
    }

    public List<String> getDataIdsUpdate() {
        return dataIdsUpdate;
    }

    public void setDataIdsUpdate(List<String> dataIdsUpdate) {
        this.dataIdsUpdate = dataIdsUpdate;
    }

    public List<String> getDataIdsDelete() {
        return dataIdsDelete;
    }

    public void setDataIdsDelete(List<String> dataIdsDelete) {
        this.dataIdsDelete = dataIdsDelete;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}

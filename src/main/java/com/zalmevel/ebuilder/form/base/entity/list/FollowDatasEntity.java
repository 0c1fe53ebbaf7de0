/*
 * Carries object ids, source ids and two flags with defaults; it has fields with getters and
 * setters only.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.util.List;

public class FollowDatasEntity {

    private Long objectId;
    private String objectModule;

    public String getObjectModule() {
        return objectModule;
    }

    public void setObjectModule(String objectModule) {
        this.objectModule = objectModule;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    /**
     * Jackson writes this as a JSON string, so large 64-bit ids keep their exact value in
     * JavaScript clients; objectId and sourceIds are written as numbers.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private List<Long> sourceIds;
    /**
     * A new instance has follow true and nFollow false; both are Boolean, so a setter can still
     * make them null.
     */
    private Boolean follow = true;
    private Boolean nFollow = false;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public List<Long> getSourceIds() {
        return sourceIds;
    }

    public void setSourceIds(List<Long> sourceIds) {
        this.sourceIds = sourceIds;
    }

    public Boolean getFollow() {
        return follow;
    }

    public void setFollow(Boolean follow) {
        this.follow = follow;
    }

    public Boolean getnFollow() {
        return nFollow;
    }

    public void setnFollow(Boolean nFollow) {
        this.nFollow = nFollow;
    }
}

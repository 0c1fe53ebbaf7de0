/*
 * Describes one data permission for an object id: its permission type, optional share types and
 * whether sub-items are included.
 */
package com.zalmevel.ebuilder.form.base.entity.permission;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.List;

/**
 * Jackson leaves out fields that are null, so after the two-argument constructor the JSON has no
 * shareTypes or containSub keys.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataPermission implements Serializable {

    /**
     * A fixed version id keeps serialized forms readable as long as it is left unchanged.
     */
    private static final long serialVersionUID = 6123368816213900324L;

    private Long objId;

    private DataPermissionType type;

    private List<String> shareTypes;

    /**
     * A Boolean rather than a primitive, so it can stay null and the getter returns null, not
     * false.
     */
    private Boolean containSub;

    public DataPermission() {

    }

    public DataPermission(Long objId, DataPermissionType type) {
        this.objId = objId;
        this.type = type;
    }

    /**
     * ToStringSerializer writes objId as a JSON string, so 123 becomes "123" and large longs stay
     * exact for clients that parse numbers as doubles.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getObjId() {
        return this.objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public DataPermissionType getType() {
        return this.type;
    }

    public void setType(DataPermissionType type) {
        this.type = type;
    }

    public List<String> getShareTypes() {
        return shareTypes;
    }

    public void setShareTypes(List<String> shareTypes) {
        this.shareTypes = shareTypes;
    }

    public Boolean getContainSub() {
        return this.containSub;
    }

    public void setContainSub(Boolean containSub) {
        this.containSub = containSub;
    }

}

/*
 * A request naming an action id, a type, an object id and a list of data ids, built on
 * BaseRequest. Equality, hashing and toString all cover exactly these four fields, so two requests
 * that differ only in inherited BaseRequest state compare equal and hash alike.
 */
package com.zalmevel.ebuilder.form.entity.view;

import com.zalmevel.ebuilder.form.entity.base.BaseRequest;

import java.io.Serializable;
import java.util.List;

public class ActionParseRequest extends BaseRequest implements Serializable {

    private List<String> dataIds;

    private Long actionId;

    private String type;

    private Long objId;

    public List<String> getDataIds() {
        return this.dataIds;
    }

    public Long getActionId() {
        return this.actionId;
    }

    public String getType() {
        return this.type;
    }

    public Long getObjId() {
        return this.objId;
    }

    public void setDataIds(final List<String> dataIds) {
        this.dataIds = dataIds;
    }

    public void setActionId(final Long actionId) {
        this.actionId = actionId;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setObjId(final Long objId) {
        this.objId = objId;
    }

    /**
     * Fields are compared in the order actionId, objId, dataIds, type. The first mismatch returns
     * false, and nulls match only nulls.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ActionParseRequest)) {
            return false;
        } else {
            ActionParseRequest other = (ActionParseRequest) o;
            // The canEqual handshake lets a subclass that overrides canEqual refuse equality with
            // a plain instance, which keeps equals symmetric across the hierarchy.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Breaking out of the labeled block means the action ids match. Falling through to
                // the return false means they differ.
                label59:
                {
                    Object this$actionId = this.getActionId();
                    Object other$actionId = other.getActionId();
                    if (this$actionId == null) {
                        if (other$actionId == null) {
                            break label59;
                        }
                    } else if (this$actionId.equals(other$actionId)) {
                        break label59;
                    }

                    return false;
                }

                Object this$objId = this.getObjId();
                Object other$objId = other.getObjId();
                if (this$objId == null) {
                    if (other$objId != null) {
                        return false;
                    }
                } else if (!this$objId.equals(other$objId)) {
                    return false;
                }

                // List.equals compares element by element in order, so the same ids in a different
                // order count as unequal.
                Object this$dataIds = this.getDataIds();
                Object other$dataIds = other.getDataIds();
                if (this$dataIds == null) {
                    if (other$dataIds != null) {
                        return false;
                    }
                } else if (!this$dataIds.equals(other$dataIds)) {
                    return false;
                }

                Object this$type = this.getType();
                Object other$type = other.getType();
                if (this$type == null) {
                    if (other$type != null) {
                        return false;
                    }
                } else if (!this$type.equals(other$type)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ActionParseRequest;
    }

    /**
     * The hash is built over the same four fields as equals, so equal requests hash alike. Each
     * step multiplies by 59 and adds the field hash, or 43 for null. With every field null this
     * gives 1→102→6061→357642→21100921.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $actionId = this.getActionId();
        result = result * 59 + ($actionId == null ? 43 : $actionId.hashCode());
        Object $objId = this.getObjId();
        result = result * 59 + ($objId == null ? 43 : $objId.hashCode());
        Object $dataIds = this.getDataIds();
        result = result * 59 + ($dataIds == null ? 43 : $dataIds.hashCode());
        Object $type = this.getType();
        result = result * 59 + ($type == null ? 43 : $type.hashCode());
        return result;
    }

    public String toString() {
        return "ActionParseRequest(dataIds=" + this.getDataIds() + ", actionId=" + this.getActionId() + ", type=" + this.getType() + ", objId=" + this.getObjId() + ")";
    }
}

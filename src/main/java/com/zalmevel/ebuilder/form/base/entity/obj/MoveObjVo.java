/*
 * Groups the old and new app IDs, an object ID and a user with an outcome (a success flag and a
 * message) and a cache key. Every field has a plain getter and setter with no checks.
 */
package com.zalmevel.ebuilder.form.base.entity.obj;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;

public class MoveObjVo  implements Serializable{
    private String newAppId;
    private String oldAppId;
    private String objId;

    /**
     * Java serialization of this object also serializes the user, so it fails unless the
     * SimpleEmployee instance is serializable.
     */
    private SimpleEmployee user;
    /**
     * This defaults to false, so an object never passed to setIsSuccess reports failure.
     */
    private boolean isSuccess;

    private String moveMessage;

    private String cacheKey;

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean success) {
        isSuccess = success;
    }

    public String getNewAppId() {
        return newAppId;
    }

    public void setNewAppId(String newAppId) {
        this.newAppId = newAppId;
    }

    public String getOldAppId() {
        return oldAppId;
    }

    public void setOldAppId(String oldAppId) {
        this.oldAppId = oldAppId;
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    public String getMoveMessage() {
        return moveMessage;
    }

    public void setMoveMessage(String moveMessage) {
        this.moveMessage = moveMessage;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }
}

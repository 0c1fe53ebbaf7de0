/*
 * Holds one record tying an eid, oldId and dbId together with tenant, creator and ietype data. It
 * is built either empty by the no-arg constructor or from an installer context by the
 * four-argument constructor, which fills the identifying and ownership fields and leaves the
 * timestamps and dbVersion for later setters.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;

import java.io.Serializable;
import java.util.Date;

public class EbuilderInstallerNewMap implements Serializable {

    private static final long serialVersionUID = -2692190512172336232L;

    private Long id;
    private Date createTime;
    private Date updateTime;
    private Long creator;
    /**
     * Primitive, so it reads 0 both on a fresh no-arg instance and after the context constructor,
     * which sets it explicitly.
     */
    private int deleteType;
    private String tenantKey;
    private String ietype;
    private String eid;
    private String oldId;
    private String dbId;
    /**
     * Primitive int that neither constructor sets, so it reads 0 until setDbVersion is called.
     */
    private int dbVersion;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public int getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getIetype() {
        return ietype;
    }

    public void setIetype(String ietype) {
        this.ietype = ietype;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getOldId() {
        return oldId;
    }

    public void setOldId(String oldId) {
        this.oldId = oldId;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }

    /**
     * installerContext must be non-null, because its getters are called directly. The id is
     * assigned first, so a null context throws NullPointerException after IdGenerator.generate()
     * has already run. createTime and updateTime stay null here.
     */
    public EbuilderInstallerNewMap(EbuilderInstallerContext installerContext, String eid, String oldId, String dbId) {
        super();
        this.id = IdGenerator.generate();
        this.creator = installerContext.getEmployeeId();
        this.deleteType = 0;
        this.tenantKey = installerContext.getTenantKey();
        this.ietype = installerContext.getIetype();
        this.eid = eid;
        this.oldId = oldId;
        this.dbId = dbId;
    }

    /**
     * Leaves every field at its default, null or 0 for the ints, so callers or frameworks must
     * fill the record through the setters.
     */
    public EbuilderInstallerNewMap() {
        super();
    }
}

package com.zalmevel.ebuilder.common.installer.common.bean;

/**
 * Organization/permission data that an import must resolve to the target's ids: the packing side's
 * {@link com.zalmevel.ebuilder.common.packing.dto.ToResolveDataDto}, under the installer's name.
 */
public class ToResolveDataDto extends com.zalmevel.ebuilder.common.packing.dto.ToResolveDataDto {

    /**
     * The superclass is written in full because it shares this class's simple name. Only these two
     * fields are added to it.
     */
    private String newAuthId;
    private String newAuthName;

    public String getNewAuthId() {
        return newAuthId;
    }

    public void setNewAuthId(String newAuthId) {
        this.newAuthId = newAuthId;
    }

    public String getNewAuthName() {
        return newAuthName;
    }

    public void setNewAuthName(String newAuthName) {
        this.newAuthName = newAuthName;
    }
}

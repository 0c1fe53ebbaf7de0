/*
 * Holds a single Long config id. The no-argument constructor leaves it null.
 */
package com.zalmevel.ebuilder.form.thirdparty;

public class ThirdPartyLog {
    private Long configid;

    public ThirdPartyLog(){

    }

    public ThirdPartyLog(Long configId){
        this.configid = configId;
    }

    public Long getConfigid() {
        return configid;
    }

    public void setConfigid(Long configid) {
        this.configid = configid;
    }

    /**
     * Writes the same field as setConfigid, so either spelling of the property name sets the
     * config id.
     */
    public void setConfigId(Long configId){
        this.configid = configId;
    }
}

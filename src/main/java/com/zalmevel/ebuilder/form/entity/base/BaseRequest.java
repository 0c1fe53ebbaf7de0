/*
 * Base type for requests that carry the calling user, a trace id and a mobile flag, none of which
 * go into JSON output. The IfAbsent setters fill a field only while it is still null, so a value
 * set earlier stays in place. Tenant key and employee id are read from the user through
 * Util.emptyOr, with TenantRpcContext values as the other argument.
 */
package com.zalmevel.ebuilder.form.entity.base;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;

public class BaseRequest implements Serializable {

    /**
     * Both annotations keep this field out of Jackson and fastjson output; the same holds for
     * traceId and isMobile.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private SimpleEmployee user;

    @JsonIgnore
    @JSONField(serialize = false)
    private String traceId;

    @JsonIgnore
    @JSONField(serialize = false)
    private Boolean isMobile;

    /**
     * Does not overwrite an existing user; setUser replaces it without this check.
     */
    public void setUserIfAbsent(SimpleEmployee user){
        if(this.user == null){
            this.user = user;
        }
    }

    public void setTraceIdIfAbsent(String traceId){
        if(this.traceId == null){
            this.traceId = traceId;
        }
    }

    public void setIsMobileIfAbsent(boolean isMobile){
        if(this.isMobile == null){
            this.isMobile = isMobile;
        }
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public String getTenantKey(){
        // The TenantRpcContext value is read on every call, because Java evaluates arguments
        // before the call, even when a user is present.
        return Util.emptyOr(user, SimpleEmployee::getTenantKey, TenantRpcContext.getCurrentTenantKey());
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public Long getEmployeeId(){
        return Util.emptyOr(user, SimpleEmployee::getEmployeeId , TenantRpcContext.getEmployeeIdLong());
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public String getEteamsId(){
        // Reads only the RPC context and ignores the user field.
        return TenantRpcContext.getEteamsId();
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public boolean getIsMobile() {
        // An unset flag reads as false, so null and false give the same result.
        return isMobile != null && isMobile;
    }

    public void setIsMobile(Boolean isMobile) {
        this.isMobile = isMobile;
    }

    
}

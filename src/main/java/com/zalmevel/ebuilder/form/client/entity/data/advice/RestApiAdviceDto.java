/*
 * Bundles one REST interface call with its tenant: which interface, which tenant, the request
 * parameters and the returned result. The constructor and setters keep both maps by reference, so
 * later changes a caller makes to them show through the getters.
 */
package com.zalmevel.ebuilder.form.client.entity.data.advice;

import java.io.Serializable;
import java.util.Map;

public class RestApiAdviceDto implements Serializable {

    /**
     * 接口标识
     */
    private String interfacePk;

    /**
     * 租户tenantKey
     */
    private String tenantKey;

    /**
     * 请求参数
     */
    private Map<String, Object> reqParam;

    /**
     * 返回结果
     */
    private Map<String, Object> result;

    /**
     * Leaves every field null until the setters run.
     */
    public RestApiAdviceDto() {
    }

    /**
     * @param interfacePk 接口标识
     * @param tenantKey   租户标识
     * @param reqParam    请求参数
     * @param result      返回结果
     */
    public RestApiAdviceDto(String interfacePk, String tenantKey, Map<String, Object> reqParam, Map<String, Object> result) {
        this.interfacePk = interfacePk;
        this.tenantKey = tenantKey;
        this.reqParam = reqParam;
        this.result = result;
    }

    public String getInterfacePk() {
        return interfacePk;
    }

    public void setInterfacePk(String interfacePk) {
        this.interfacePk = interfacePk;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Map<String, Object> getReqParam() {
        return reqParam;
    }

    public void setReqParam(Map<String, Object> reqParam) {
        this.reqParam = reqParam;
    }

    /**
     * Null unless the four-argument constructor or setResult supplied a map.
     */
    public Map<String, Object> getResult() {
        return result;
    }

    public void setResult(Map<String, Object> result) {
        this.result = result;
    }
}

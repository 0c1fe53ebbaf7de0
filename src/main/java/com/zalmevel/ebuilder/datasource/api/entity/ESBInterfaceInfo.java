/*
 * Holds an id with input and output parameter lists, each entry a map from string keys to
 * arbitrary values, and can be built empty or with all three at once.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ESBInterfaceInfo implements Serializable {

    private Long id;

    private List<Map<String,Object>> inParam;

    private List<Map<String,Object>> outParam;


    public ESBInterfaceInfo(){
        super();
    }

    /**
     * Stores the given lists by reference, so later changes made to them show through the getters.
     */
    public ESBInterfaceInfo(Long id,List<Map<String,Object>> inParam,List<Map<String,Object>> outParam){
        super();
        this.id = id;
        this.inParam = inParam;
        this.outParam = outParam;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<Map<String, Object>> getInParam() {
        return inParam;
    }

    public void setInParam(List<Map<String, Object>> inParam) {
        this.inParam = inParam;
    }

    public List<Map<String, Object>> getOutParam() {
        return outParam;
    }

    public void setOutParam(List<Map<String, Object>> outParam) {
        this.outParam = outParam;
    }
}

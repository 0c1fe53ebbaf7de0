/*
 * Carries the ways values can be imported for employees, departments and subcompanies, each as a
 * list of SimpleItem, together with the application id and a runtime flag. Its accessors only read
 * and write the fields.
 */
package com.zalmevel.ebuilder.form.base.entity.impExp;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so any List and SimpleItem stored here must also be serializable for
 * Java serialization of this object to succeed.
 */
public class ImportMethodsVo implements Serializable {
    /**
     * Each list is stored and returned as the same reference, with no copy and no default, so it
     * is null until set.
     */
    private List<SimpleItem> employeeImportMethods;
    private List<SimpleItem> departmentImportMethods;
    private List<SimpleItem> subcompanyImportMethods;
    /**
     * 应用ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long appId;

    /**
     * 是否是运行态转换
     */
    private boolean isRuntime;

    public List<SimpleItem> getEmployeeImportMethods() {
        return employeeImportMethods;
    }

    public void setEmployeeImportMethods(List<SimpleItem> employeeImportMethods) {
        this.employeeImportMethods = employeeImportMethods;
    }

    public List<SimpleItem> getDepartmentImportMethods() {
        return departmentImportMethods;
    }

    public void setDepartmentImportMethods(List<SimpleItem> departmentImportMethods) {
        this.departmentImportMethods = departmentImportMethods;
    }

    public List<SimpleItem> getSubcompanyImportMethods() {
        return subcompanyImportMethods;
    }

    public void setSubcompanyImportMethods(List<SimpleItem> subcompanyImportMethods) {
        this.subcompanyImportMethods = subcompanyImportMethods;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    /**
     * getIsRuntime and setIsRuntime make the bean property and JSON key isRuntime rather than
     * runtime.
     */
    public boolean getIsRuntime() {
        return isRuntime;
    }

    public void setIsRuntime(boolean runtime) {
        isRuntime = runtime;
    }
}

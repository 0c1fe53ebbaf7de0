/*
 * Derives a tenant's list of enabled e-Builder features from its raw authorization text and, as a
 * side effect, builds a TenantStatusDto that describes them. getRight replaces the Lombok getter:
 * it returns a preset list or parses rightInfo, and sets tenantStatusDto on the way, so getRight
 * must run before getTenantStatusDto holds anything meaningful.
 */
package com.zalmevel.ebuilder.common.function.tenant.entity;

import com.zalmevel.ebuilder.common.module.app.entity.TenantEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 租户授权信息类
 */
@Data
public class TenantDto {

    private String id;

    private String name;

    private String rightInfo;

    /**
     * A non-empty preset list is returned as is; getRight never writes this field, so an unset
     * list is parsed again on every call.
     */
    private List<String> right;

    private TenantStatusDto tenantStatusDto;

    private TenantEntity tenant = new TenantEntity();

    public TenantDto() {
    }

    /**
     * Keeps the entity reference so getRight can fall back to it when rightInfo is empty.
     */
    public TenantDto(TenantEntity tenant) {
        this.id = Util.null2String(tenant.getId());
        this.name = Util.null2String(tenant.getName());
        this.rightInfo = tenant.getRightInfo();
        this.tenant = tenant;
    }

    public List<String> getRight() {
        List<String> rt = this.right;
        if (rt == null || rt.isEmpty()) {
            // Empty text, or text with the "$$all$$" prefix, takes the structured status path; any
            // other text is read as a comma-separated feature list.
            if (Util.isEmpty(this.rightInfo) || this.rightInfo.startsWith("$$all$$")) {
                rt = new ArrayList<>();
                //空授权信息取租户实体，否则解析"$$all$$"之后的JSON
                this.tenantStatusDto = Util.isEmpty(this.rightInfo) ? new TenantStatusDto(tenant) : JSONUtil.parse(this.rightInfo.substring(7), TenantStatusDto.class);
                if (this.tenantStatusDto != null) {
                    // Features are listed only when all is on and the date is valid, e.g.
                    // all=true, form=true and an empty date yield [form]; otherwise the list stays
                    // empty but the parsed status is kept.
                    if (this.tenantStatusDto.isAll() && this.tenantStatusDto.isValidDate()) {
                        if (this.tenantStatusDto.isDesigner())
                            rt.add("designer");
                        if (this.tenantStatusDto.isForm())
                            rt.add("form");
                        if (this.tenantStatusDto.isWorkflow())
                            rt.add("workflow");
                        if (this.tenantStatusDto.isReport())
                            rt.add("report");
                        if (this.tenantStatusDto.isEsb())
                            rt.add("esb");
                    }
                } else {
                    //没有解析出来
                    this.tenantStatusDto = new TenantStatusDto();
                    this.tenantStatusDto.setAll(false);
                }
            } else {
                // If the split yields form and report, those two flags are set and all becomes
                // true because at least one feature is on.
                rt = Util.splitString2List(this.rightInfo, ",");
                this.tenantStatusDto = new TenantStatusDto();
                this.tenantStatusDto.setDesigner(rt.contains("designer"));
                this.tenantStatusDto.setForm(rt.contains("form"));
                this.tenantStatusDto.setWorkflow(rt.contains("workflow"));
                this.tenantStatusDto.setReport(rt.contains("report"));
                this.tenantStatusDto.setEsb(rt.contains("esb"));
                this.tenantStatusDto.setAll(this.tenantStatusDto.isDesigner()
                        || this.tenantStatusDto.isForm()
                        || this.tenantStatusDto.isWorkflow()
                        || this.tenantStatusDto.isReport()
                        || this.tenantStatusDto.isEsb());
            }
        }
        //没有权限列表时将该字段设置为默认值
        if (rt == null) {
            // Reached only when the split helper returned null, since the other branch always
            // assigns a new list.
            this.tenantStatusDto = new TenantStatusDto();
            this.tenantStatusDto.setAll(false);
        }
        return rt;
    }
}

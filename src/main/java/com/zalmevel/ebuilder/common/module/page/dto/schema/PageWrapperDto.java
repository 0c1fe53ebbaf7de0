/*
 * Carries a page-creation request and turns it into a PageEntity through buildEntity. The employee
 * id and tenant key reach BaseDto through the constructors. buildEntity copies the tenant, app id,
 * name, name label, creator and group, and fills fixed defaults for layout, type, module and
 * enabled state. It does not read pageSchema, refThemeId or createMenu. Each call generates a new
 * id and timestamp, and may overwrite terminalScope on this object.
 */
package com.zalmevel.ebuilder.common.module.page.dto.schema;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.dto.BaseDto;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.ebuilder.common.module.page.enums.PageType;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PageWrapperDto extends BaseDto<PageEntity> {
    private Long appId;
    private String pageName;
    private Long pageNameLabelId;
    private List<TerminalType> terminalScope;
    private Long refThemeId;
    private PageSchemaDto pageSchema;
    /**
     * Defaults to true, so a request that never sets it keeps the default.
     */
    private boolean createMenu = true;
    /**
     * Defaults to -1; buildEntity also turns a null group into -1.
     */
    private Long groupId = -1L;

    /**
     * Passes null for both the employee id and tenant key, so pages built from this instance get a
     * null tenant and creator unless these are set later.
     */
    public PageWrapperDto() {
        super(null, null);
    }

    public PageWrapperDto(Long employeeId, String tenantKey) {
        super(employeeId, tenantKey);
    }

    /*
     * 只构建基本信息的PageEntity
     */
    @Override
    public PageEntity buildEntity() {
        String tenantKey = this.getTenantKey();
        Long appId = this.getAppId();
        PageEntity page = new PageEntity();
        page.setTenantKey(tenantKey);
        // 生成id
        page.setId(IdGenerator.generate());
        page.setAppid(appId);
        // Layout is always GRID here, whatever the schema holds.
        page.setLayoutType(LayoutType.GRID);

        // A null or empty scope is replaced by PC plus MOBILE and stored back into the field, so
        // getTerminalScope() returns that fixed-size list afterwards.
        if (terminalScope == null || terminalScope.isEmpty()) {
            terminalScope = Arrays.asList(TerminalType.PC, TerminalType.MOBILE);
        }
        // Joins the string form of each element with commas, for example [PC, MOBILE] gives
        // "PC,MOBILE" if the enum prints its constant names.
        page.setTerminalScope(StringUtils.join(terminalScope, ","));

        // Enabled state, page type, owning module and the myCreate flag take the same fixed values
        // for every page built here.
        page.setIsEnabled(1);
        page.setType(PageType.PAGE);
        page.setBelongModule(BelongModule.EB_PAGE);
        page.setName(this.getPageName());
        page.setCreator(this.getEmployeeId());
        // The create time is the moment buildEntity runs, not when the DTO was filled.
        page.setCreateTime(new Timestamp(System.currentTimeMillis()));
        page.setMyCreate(true);
        // setGroupId(null) yields -1, the same value as the field default.
        page.setGroupId(groupId == null ? -1 : groupId);
        page.setNameLabelId(this.pageNameLabelId);
        return page;
    }

    public Long getAppId() {
        return appId;
    }

    public String getPageName() {
        return pageName;
    }

    public Long getPageNameLabelId() {
        return pageNameLabelId;
    }

    public List<TerminalType> getTerminalScope() {
        return terminalScope;
    }

    public Long getRefThemeId() {
        return refThemeId;
    }

    public PageSchemaDto getPageSchema() {
        return pageSchema;
    }

    public boolean isCreateMenu() {
        return createMenu;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setAppId(final Long appId) {
        this.appId = appId;
    }

    public void setPageName(final String pageName) {
        this.pageName = pageName;
    }

    public void setPageNameLabelId(final Long pageNameLabelId) {
        this.pageNameLabelId = pageNameLabelId;
    }

    public void setTerminalScope(final List<TerminalType> terminalScope) {
        this.terminalScope = terminalScope;
    }

    public void setRefThemeId(final Long refThemeId) {
        this.refThemeId = refThemeId;
    }

    public void setPageSchema(final PageSchemaDto pageSchema) {
        this.pageSchema = pageSchema;
    }

    public void setCreateMenu(final boolean createMenu) {
        this.createMenu = createMenu;
    }

    public void setGroupId(final Long groupId) {
        this.groupId = groupId;
    }

}

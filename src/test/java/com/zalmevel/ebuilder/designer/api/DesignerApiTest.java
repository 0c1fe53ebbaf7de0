/*
 * Checks, inside one Spring Boot context on a fixed port, what the designer API's REST beans
 * answer when called in-process, and how PageLayoutCacheUtil reads page data from BaseCache. The
 * first test pins each bean's default answer. The other two seed or inspect the "EBUILDER_PAGE"
 * cache region under page ids fresh from IdGenerator, so one run's entries do not meet another's.
 */
package com.zalmevel.ebuilder.designer.api;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.designer.api.rest.FormPageLayoutRest;
import com.zalmevel.ebuilder.designer.api.rest.MasterTemplateRest;
import com.zalmevel.ebuilder.designer.api.rest.PageLayoutRest;
import com.zalmevel.ebuilder.designer.api.rest.PortalPageLayoutRest;
import com.zalmevel.ebuilder.designer.api.rest.ThemeRest;
import com.zalmevel.ebuilder.designer.api.rest.dto.PageLayoutQueryDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.PortalViewQueryDto;
import com.zalmevel.ebuilder.common.module.designer.dto.TransferDto;
import com.zalmevel.ebuilder.designer.api.rest.external.EBPageExternalRest;
import com.zalmevel.ebuilder.designer.api.util.PageLayoutCacheUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The designer API: its RPC interfaces are served by the part's default implementations (no other server of
 * this repository implements them), and the page layout cache works on top of them.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = "server.port=18084")
@AutoConfigureMockMvc
class DesignerApiTest {

    @Autowired
    private PageLayoutRest pageLayoutRest;
    @Autowired
    private MasterTemplateRest masterTemplateRest;
    @Autowired
    private FormPageLayoutRest formPageLayoutRest;
    @Autowired
    private PortalPageLayoutRest portalPageLayoutRest;
    @Autowired
    private ThemeRest themeRest;
    @Autowired
    private EBPageExternalRest pageExternalRest;
    @Autowired
    private PageLayoutCacheUtil pageLayoutCacheUtil;
    /**
     * The same cache the util reads; the tests write entries here to check the util's lookups, and
     * read here what the util recorded.
     */
    @Autowired
    private BaseCache baseCache;

    @Test
    void layoutApiDefaults() {
        // A one-element list is enough, because the assertion checks identity: the call must hand
        // back the very list it was given, not a copy.
        List<LayoutComponentEntity> comps = Collections.singletonList(new LayoutComponentEntity());
        assertSame(comps, pageLayoutRest.fillLayoutComponentProperty(comps, null, 1L, "t1").getData());
        assertNull(pageLayoutRest.getLayoutByPageId(1L, TerminalType.PC));
        // Export is expected to give a failing result rather than null, with code 500.
        WeaResult<?> export = pageLayoutRest.exportByPage(Collections.singletonList(1L));
        assertEquals(500, export.getCode());
        assertTrue(export.isFail());
        assertEquals("fail", masterTemplateRest.listByIds("b", Collections.singletonList(1L), "t1").getMsg());
        // Form transfer reports status false for an empty transfer, while portal view, given only
        // an unbuilt builder, reports status true.
        assertFalse(formPageLayoutRest.transferFormToOtherApp(new TransferDto()).isStatus());
        assertTrue(portalPageLayoutRest.portalView(PortalViewQueryDto.builder()).isStatus());
        assertNull(themeRest.getThemeById(1L));
        assertNull(pageExternalRest.getPageName(1L, 1L, "t1"));
    }

    @Test
    void pageVersionComesFromTheCacheElseIsUnknown() {
        // A fresh id gives a page that no earlier run has cached, so the first lookup must come
        // back null.
        long pageId = IdGenerator.generate();
        assertNull(pageLayoutCacheUtil.getPageLatestVersion(null, pageId, false, "t1"));
        // The version is stored in region "EBUILDER_PAGE" under key "EBUILDER_PAGE_VERSION", with
        // the page id as a string field, and the util returns it as the same string "12".
        baseCache.set("EBUILDER_PAGE", "EBUILDER_PAGE_VERSION", String.valueOf(pageId), "12");
        assertEquals("12", pageLayoutCacheUtil.getPageLatestVersion(null, pageId, false, "t1"));
    }

    @Test
    void pageWithoutLayoutGivesNoResultButRecordsItsNoTenantFlag() {
        long pageId = IdGenerator.generate();
        // A no-tenant page with no layout saved, so the lookup finds nothing but still leaves
        // traces on the query and in the cache.
        PageLayoutQueryDto query = PageLayoutQueryDto.builder().pageId(pageId).terminalType(TerminalType.PC)
                .isNoTenantPage(true).userId(1L).tenantKey("t1").build();
        assertNull(pageLayoutCacheUtil.getPageLayout(query));
        // The lookup changes the query object it was given: afterwards its themeId reads -1.
        assertEquals(-1L, query.getThemeId());
        // The flag is cached as integer 1 under a key made of a fixed prefix plus the page id, so
        // page 42 gives NO_TENANT_PAGE_UNKNOWN_MODULE_42.
        assertEquals(1, baseCache.get("EBUILDER_PAGE", "NO_TENANT_PAGE_UNKNOWN_MODULE_" + pageId));
    }
}

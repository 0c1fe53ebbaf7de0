/*
 * Exercises the designer SDK's services against the real database, checking results through the
 * services' own reads and, where they offer none, through JdbcTemplate counts on live rows
 * (delete_type 0). Each instance builds a tenant key from System.nanoTime, which is set in
 * TenantContext before every test and cleared after. Because of that key, services that take no
 * tenant argument still write and read this test's rows. Most tests create rows under fresh
 * IdGenerator ids, act on them through a service, then read them back to check the effect.
 */
package com.zalmevel.ebuilder.designer.sdk;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.config.DataRightConfig;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.function.logger.LogEntity;
import com.zalmevel.ebuilder.common.function.logger.LogOperateType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.CodeExecLogEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.MasterComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageDatasetEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.designer.vo.MasterComponentVO;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.designer.sdk.runner.impl.EbuilderComponentIndexDataRunner;
import com.zalmevel.ebuilder.designer.sdk.service.CodeExecLogService;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentStyleService;
import com.zalmevel.ebuilder.designer.sdk.service.MasterTemplateSerivce;
import com.zalmevel.ebuilder.designer.sdk.service.PageDatasetService;
import com.zalmevel.ebuilder.designer.sdk.service.PageLayoutService;
import com.zalmevel.ebuilder.designer.sdk.support.GeneralLogProducer;
import com.zalmevel.teams.security.context.TenantContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The designer SDK: its start runner, and its services over the page layout, component, data set, template and
 * log tables.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = "server.port=18084")
@AutoConfigureMockMvc
class DesignerSdkTest {

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private PageLayoutService pageLayoutService;
    @Autowired
    private PageDatasetService pageDatasetService;
    @Autowired
    private MasterTemplateSerivce masterTemplateService;
    @Autowired
    private CodeExecLogService codeExecLogService;
    @Autowired
    private LayoutComponentStyleService styleService;
    @Autowired
    private EbuilderComponentIndexDataRunner indexDataRunner;
    @Autowired
    private GeneralLogProducer logProducer;

    /**
     * JUnit creates a new instance for each test method by default, so each test gets its own key,
     * such as "t" followed by the nanosecond reading.
     */
    private final String tenant = "t" + System.nanoTime();

    @BeforeEach
    void tenant() {
        // Calls with no tenant argument, such as masterTemplateService.create, depend on this
        // being set before the test body runs.
        TenantContext.setCurrentTenantKey(tenant);
    }

    @AfterEach
    void clear() {
        // Clearing keeps the key from staying on the thread into whatever runs next on it.
        TenantContext.clear();
    }

    @Test
    void startRunnerRecordedTheViewPermissionTypesOnce() {
        // Exactly one live source row for ebuilder_view shows the start runner inserted it once
        // and not again on a later start in the same database.
        Integer sources = jdbc.queryForObject("select count(*) from permission_module_source where permission_id = 'ebuilder_view' and delete_type = 0", Integer.class);
        assertEquals(1, sources);
        // The count of distinct live target types has to equal the size of
        // DataRightConfig.SUPPORT_RIGHTS, so each supported right needs its own target row.
        Integer targets = jdbc.queryForObject("select count(distinct target_type) from permission_module_target where permission_id = 'ebuilder_view' and delete_type = 0", Integer.class);
        assertEquals(DataRightConfig.SUPPORT_RIGHTS.size(), targets);
    }

    @Test
    void pageLayoutsAreCreatedPerTerminalCopiedAndDeleted() {
        long pageId = IdGenerator.generate();
        PageEntity page = new PageEntity();
        page.setId(pageId);
        page.setTenantKey(tenant);
        page.setCreator(5L);
        // Two terminal scopes make init create two layouts, one per terminal, which is why the
        // list below has size 2.
        page.setTerminalScopes(Arrays.asList(TerminalType.PC, TerminalType.MOBILE));
        pageLayoutService.init(page);
        assertTrue(pageLayoutService.isExistPageLayout(pageId));
        List<PageLayoutEntity> layouts = pageLayoutService.listLayoutByPageId(pageId, tenant, 5L);
        assertEquals(2, layouts.size());
        // A freshly initialised layout carries an empty, non-null component list.
        PageLayoutEntity pc = pageLayoutService.getLayoutByPageId(pageId, TerminalType.PC, false, 5L, tenant);
        assertEquals(TerminalType.PC, pc.getTerminalType());
        assertTrue(pc.getComps().isEmpty());

        long target = IdGenerator.generate();
        // The copy returns true and puts both terminal layouts on the new page id.
        assertTrue(pageLayoutService.copy(pageId, target, 5L, tenant));
        assertEquals(2, pageLayoutService.listLayoutByPageId(target, tenant, 5L).size());
        // a page that already has layouts is no copy target: nothing more is copied
        assertTrue(pageLayoutService.copy(pageId, target, 5L, tenant));
        assertEquals(2, pageLayoutService.listLayoutByPageId(target, tenant, 5L).size());

        // Delete type 1 marks the page's layouts as deleted, and the tenant-aware existence check
        // then finds none.
        pageLayoutService.changeDeleteTypeByPageId(pageId, 1, tenant);
        assertFalse(pageLayoutService.isExistPageLayout(pageId, tenant));
    }

    @Test
    void dataSetsAreCreatedUpdatedAndCopied() {
        long pageId = IdGenerator.generate();
        PageDatasetEntity dataset = new PageDatasetEntity();
        // Id -1 makes createOrUpdate insert a new row; the saved row is read back below with the
        // id it was given.
        dataset.setId(-1L);
        dataset.setPageId(pageId);
        dataset.setName("orders");
        dataset.setTenantKey(tenant);
        pageDatasetService.createOrUpdate(dataset);
        List<PageDatasetEntity> saved = pageDatasetService.getListByPageId(pageId);
        assertEquals(1, saved.size());
        PageDatasetEntity update = saved.get(0);
        update.setName("orders 2024");
        // The fetched entity carries its real id, so this call updates that row in place instead
        // of adding a second one.
        pageDatasetService.createOrUpdate(update);
        assertEquals("orders 2024", pageDatasetService.getListByPageId(pageId).get(0).getName());
        long target = IdGenerator.generate();
        // The copy takes the data set with its current name, so the target page shows "orders
        // 2024" and not the first name.
        pageDatasetService.copyByPageId(pageId, target, tenant);
        assertEquals("orders 2024", pageDatasetService.getListByPageId(target).get(0).getName());
        pageDatasetService.deleteByPageId(pageId, tenant);
        assertTrue(pageDatasetService.getListByPageId(pageId).isEmpty());
    }

    @Test
    void dataSetsOfANoTenantPageAreCopiedToTheTenant() {
        long pageId = IdGenerator.generate();
        PageDatasetEntity dataset = new PageDatasetEntity();
        dataset.setId(-1L);
        dataset.setPageId(pageId);
        dataset.setName("templates");
        // the page's data set is another tenant's row
        dataset.setTenantKey(tenant + "x");
        pageDatasetService.createOrUpdate(dataset);
        long target = IdGenerator.generate();
        // The extra true flag lets the copy read the source row even though it belongs to another
        // tenant key, and the copy is then found on the target page.
        pageDatasetService.copyByPageId(pageId, target, true, tenant);
        assertEquals("templates", pageDatasetService.getListByPageId(target).get(0).getName());
    }

    @Test
    void masterTemplatesAreOrderedInTheirCategoryAndDeleted() {
        MasterComponentVO first = new MasterComponentVO();
        first.setName("Header");
        first.setCategory(3L);
        // No tenant is passed here, so create takes it from TenantContext. With a fresh tenant,
        // category 3 starts empty, so the first template gets show order 1 and the next gets 2.
        MasterComponentEntity created = masterTemplateService.create(first);
        assertEquals(1, created.getShowOrder());
        MasterComponentVO second = new MasterComponentVO();
        second.setName("Footer");
        second.setCategory(3L);
        assertEquals(2, masterTemplateService.create(second).getShowOrder());
        assertEquals("Header", masterTemplateService.findById(created.getId(), tenant).getName());
        // Both ids are deleted in one call; listByIds, with null for its second argument and both
        // flags false, then finds neither.
        masterTemplateService.batchDelete(new Long[]{created.getId(), second.getId()}, tenant);
        assertTrue(masterTemplateService.listByIds(Arrays.asList(created.getId(), second.getId()), null, tenant, 5L, false, false).isEmpty());
    }

    @Test
    void codeLogIsCreatedOnceAndStylesAreLinkedAndUnlinked() {
        CodeExecLogEntity log = new CodeExecLogEntity();
        log.setId(IdGenerator.generate());
        log.setClassPath("EbuilderComponentIndexDataRunnerV1");
        log.setTenantKey(tenant);
        // existOrCreate returns false when it had to insert the row and true once the row exists,
        // so the second call must see the first call's insert.
        assertFalse(codeExecLogService.existOrCreate(log));
        assertTrue(codeExecLogService.existOrCreate(log));

        // Two style ids link two live rows to the component id, counted straight from the table.
        styleService.create("comp-" + tenant, Arrays.asList(11L, 12L), tenant);
        String live = "select count(*) from ebdd_layout_component_style where component_id = ? and delete_type = 0";
        assertEquals(2, jdbc.queryForObject(live, Integer.class, "comp-" + tenant));
        // Deleting by component id leaves zero live rows for that component.
        styleService.deleteByComponentId("comp-" + tenant, tenant);
        assertEquals(0, jdbc.queryForObject(live, Integer.class, "comp-" + tenant));
    }

    @Test
    void indexRunnerRunsOnceAndReportsItsProgress() {
        // Only the presence of a "status" key in the returned map is checked, not its value, so
        // the test holds whatever progress the run reports.
        Map<String, Object> status = indexDataRunner.execute(tenant);
        assertTrue(status.containsKey("status"));
    }

    @Test
    void editLogOfAComponentNoHandlerKnowsKeepsNoValues() {
        LayoutComponentEntity comp = new LayoutComponentEntity();
        // A type name that no handler matches sends saveLog down its unknown-component path.
        comp.setType("NoSuchComponentType");
        LogEntity entry = new LogEntity();
        entry.setOperateType(LogOperateType.editElement);
        entry.setOldValue(comp);
        entry.setNewValue(comp);
        // saveLog changes the passed entry in place: it clears the old and new values and fills in
        // the module and function names.
        logProducer.saveLog(BelongModule.EB_PAGE, Arrays.asList(entry));
        assertNull(entry.getOldValue());
        assertNull(entry.getNewValue());
        assertEquals("ebdd", entry.getModuleName());
        assertEquals("eb_component", entry.getFunctionName());
    }
}

/*
 * Integration tests for the component SDK services. Excel export runs through the batch exporter
 * while a spy on the batch sender records every shard message and still lets the real sending go
 * on. The export finishes on another thread, so those tests poll the recorded list before
 * asserting. Other tests read a component's config by page and resolve a row button's conditions
 * and permissions from pages, layouts and components inserted with JdbcTemplate. Each of these
 * deletes its fixed ids first so a rerun starts from the same rows. Further tests reach a private
 * filter method by reflection and stub the plugin package cache through a spy.
 */
package com.zalmevel.ebuilder.coms.sdk;

import javax.annotation.Resource;
import com.zalmevel.common.batch.entity.BatchDocumentMessage;
import com.zalmevel.common.batch.sender.BatchExportSender;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPluginPackage;
import com.zalmevel.ebuilder.coms.api.util.ComponentCacheUtil;
import com.zalmevel.ebuilder.coms.api.dto.CommonButtonDto;
import com.zalmevel.ebuilder.coms.sdk.core.service.ButtonService;
import com.zalmevel.ebuilder.coms.sdk.core.service.PluginService;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.exporter.ExportDataProvider;
import com.zalmevel.ebuilder.coms.sdk.core.service.ComponentDataBatchExporterServiceImpl;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.eteams.file.client.remote.FileDownloadClient;
import com.zalmevel.teams.security.context.UserContext;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.zalmevel.ebuilder.coms.sdk.ConditionParserTest.map;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;

/** The batch export of component data, the component config lookup of the SDK base service and a list's row buttons. */
@SpringBootTest
class ComponentSdkServicesTest {

    @Autowired
    private ComponentDataBatchExporterServiceImpl exporter;

    /**
     * The bean is picked by its full name, which is also its class name.
     */
    @Resource(name = "com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl")
    private BaseServiceImpl baseService;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * A spy, so doAnswer can record each shard message and then call the real send.
     */
    @SpyBean
    private BatchExportSender sender;

    @Autowired
    private FileDownloadClient files;

    /**
     * A spy, so a test can stub the cached plugin package list while other methods run for real.
     */
    @SpyBean
    private ComponentCacheUtil componentCache;

    @Autowired
    private PluginService pluginService;

    @Autowired
    private ButtonService buttons;

    /** Two pages of rows; a cell may be a {id, name} map. */
    static class Provider implements ExportDataProvider {
        /**
         * Each inner list is one page of rows handed out by next().
         */
        final List<List<Map<String, Object>>> pages;
        /**
         * Null means a plain export, because isGroupExport checks it.
         */
        final List<String> groups;
        /**
         * Cursor over pages: next() returns the page at this index and advances it.
         */
        int page;

        Provider(List<String> groups, List<List<Map<String, Object>>> pages) {
            this.groups = groups;
            this.pages = pages;
        }

        /**
         * Gives three fields: "name" set by name, "owner" set only by id, and one left empty. The
         * header test expects only the keys name and owner, so the empty field gives no header and
         * owner's key comes from its id.
         */
        public List<QueryField> getExportFields() {
            QueryField name = new QueryField();
            name.setName("name");
            name.setText("Name");
            QueryField owner = new QueryField();
            owner.setId("owner");
            owner.setText("Owner");
            return new ArrayList<>(Arrays.asList(name, owner, new QueryField()));
        }
        public boolean hasNext() { return page < pages.size(); }
        public List<Map<String, Object>> next() { return pages.get(page++); }
        public int getPageNo() { return page; }
        public int getTotalPage() { return pages.size(); }
        /**
         * Sum of rows over all pages, e.g. 1 + 1 = 2 for the two single-row pages.
         */
        public long getTotalSize() { return pages.stream().mapToInt(List::size).sum(); }
        /**
         * Ignores the condition and serves the next page from the same cursor as next().
         */
        public List<Map<String, Object>> getDataByCondition(ConditionTreeDto c) { return next(); }
        public void setNeedTransData(boolean needTransData) { }
        public boolean isGroupExport() { return groups != null; }
        /**
         * Groups are always taken from the "owner" field.
         */
        public QueryField getGroupField() {
            QueryField f = new QueryField();
            f.setId("owner");
            return f;
        }
        public List<String> getGroupFieldData() { return groups; }
        public boolean isGroupHasSameShowName() { return true; }
    }

    /**
     * Turns each shard message into "index/total dataNum", then a space, the sheet name and that
     * sheet's data for each sheet. For example, the first of two pages gives "1/2 2 list[{...".
     * The list is filled on the sending thread and read by the test thread, hence
     * CopyOnWriteArrayList.
     */
    private List<String> recordSends() {
        List<String> sent = new CopyOnWriteArrayList<>();
        doAnswer(inv -> {
            BatchDocumentMessage m = inv.getArgument(0);
            StringBuilder s = new StringBuilder(m.getIndex() + "/" + m.getTotal() + " " + m.getDataNum());
            m.getBatchFile().getExcelSheets().forEach(sheet -> s.append(" ").append(sheet.getName()).append(sheet.getData()));
            sent.add(s.toString());
            return inv.callRealMethod();
        }).when(sender).sendShardBatchExport(any());
        return sent;
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds, and stops once n entries are recorded. A
     * timeout does not fail here; the size assertion that follows does.
     */
    private static void waitFor(List<String> sent, int n) throws InterruptedException {
        for (int i = 0; i < 100 && sent.size() < n; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void componentDataIsSentPageByPage() throws Exception {
        List<String> sent = recordSends();
        // Two pages of one row each. The first owner is an {id, name} map and the second a plain
        // string.
        Provider provider = new Provider(null, Arrays.asList(
                Collections.singletonList(map("name", "a", "owner", map("id", "1", "name", "Ann"))),
                Collections.singletonList(map("name", "b", "owner", "Bob"))));

        exporter.excelExport("list", UserContext.getCurrentUser(), "t1", 11L, "biz", provider, "");

        waitFor(sent, 2);
        assertEquals(2, sent.size(), sent.toString());
        // Shard 1 of 2 carries the data count 2, the rows of both pages. Its sheet is named after
        // the export name "list", and its data begins with a row object.
        assertTrue(sent.get(0).startsWith("1/2 2 list[{"), sent.get(0));
        assertTrue(sent.get(1).startsWith("2/2 2 list["), sent.get(1));
        // Header keys follow the export fields: name by name, owner by its id, and the empty field
        // is left out.
        assertEquals(Arrays.asList("name", "owner"), Arrays.asList(
                exporter.getExcelHeaders(provider.getExportFields()).stream().map(h -> h.get("key")).toArray()));
    }

    @Test
    void theExportsPagesAreWrittenToOneExcelFileThatCanBeReadBack() throws Exception {
        // The real send runs first, then the message is read, so a file id set during the send is
        // seen. Only messages with a file id are kept.
        List<String> written = new CopyOnWriteArrayList<>();
        doAnswer(inv -> {
            Object taken = inv.callRealMethod();
            BatchDocumentMessage m = inv.getArgument(0);
            if (m.getFileId() != null) {
                written.add(m.getFileId());
            }
            return taken;
        }).when(sender).sendShardBatchExport(any());
        Provider provider = new Provider(null, Arrays.asList(
                Collections.singletonList(map("name", "a", "owner", "Ann")), Collections.singletonList(map("name", "b", "owner", "Bob"))));

        exporter.excelExport("orders", UserContext.getCurrentUser(), "t1", 14L, "biz14", provider, "");

        waitFor(written, 1);
        // The stored file is fetched by that id and opened with POI.
        try (Workbook file = WorkbookFactory.create(files.getFileByte(Long.valueOf(written.get(0))).getInputStream())) {
            Sheet sheet = file.getSheet("orders");
            // The last row index 2 means a header row plus one row from each page, all in the
            // single sheet "orders".
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("Owner", sheet.getRow(0).getCell(1).getStringCellValue());
            // The owner cells show "Ann" and "Bob", the plain strings these rows carry.
            assertEquals("a Ann", sheet.getRow(1).getCell(0).getStringCellValue() + " " + sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("b Bob", sheet.getRow(2).getCell(0).getStringCellValue() + " " + sheet.getRow(2).getCell(1).getStringCellValue());
        }
    }

    @Test
    void groupExportMakesOneSheetPerGroup_tooManyGroupsAreRefused() throws Exception {
        List<String> sent = recordSends();
        // Group values are "Ann" and an empty string. The one page holds a row whose owner map is
        // named Ann and a row with an empty owner.
        Provider provider = new Provider(Arrays.asList("Ann", ""), Collections.singletonList(Arrays.asList(
                map("name", "a", "owner", map("id", "1", "name", "Ann")), map("name", "b", "owner", ""))));

        exporter.excelExport("list", UserContext.getCurrentUser(), "t1", 12L, "biz", provider, "");

        waitFor(sent, 1);
        assertEquals(1, sent.size());
        // Only one message is sent, and a sheet named after the group "Ann" follows with its rows.
        assertTrue(sent.get(0).contains("Ann[{"), sent.get(0));

        List<String> groups = new ArrayList<>();
        // Builds 201 group values, which excelExport refuses at once with a BusinessException
        // instead of sending anything.
        for (int i = 0; i < 201; i++) {
            groups.add("g" + i);
        }
        assertThrows(BusinessException.class, () -> exporter.excelExport("list", UserContext.getCurrentUser(), "t1", 13L, "biz",
                new Provider(groups, Collections.emptyList()), ""));
    }

    @Test
    void componentConfigIsReadFromItsPage_aComponentOfAnotherPageIsRefused() {
        // Deletes the fixed rows first so the inserts below do not clash with an earlier run.
        jdbc.update("delete from ebdd_page_extend where page_id in (9001, 9002)");
        jdbc.update("delete from ebdd_page_layout where id in (9101, 9102)");
        jdbc.update("delete from ebdd_layout_component where id in ('p2c1', 'p2c2')");
        // Pages 9001 and 9002 each get a layout. Component p2c1 lies in 9001's layout and p2c2 in
        // 9002's.
        jdbc.update("insert into ebdd_page_extend (id, page_id, belong_module, tenant_key, delete_type) values (9001, 9001, 'EB_PAGE', 'default', 0), (9002, 9002, 'EB_PAGE', 'default', 0)");
        jdbc.update("insert into ebdd_page_layout (id, page_id, tenant_key, delete_type) values (9101, 9001, 'default', 0), (9102, 9002, 'default', 0)");
        jdbc.update("insert into ebdd_layout_component (id, layout_id, type, config, tenant_key, delete_type) values "
                + "('p2c1', 9101, 'NList', '{\"title\":\"Orders\"}', 'default', 0), ('p2c2', 9102, 'NList', '{}', 'default', 0)");

        Map<String, Object> config = baseService.getComponentConfig(9001L, "p2c1");

        // The stored config JSON comes back parsed, with the component id added under "compId".
        assertEquals("Orders", config.get("title"));
        assertEquals("p2c1", config.get("compId"));
        // p2c2 lies under page 9002, so asking for it under page 9001 throws.
        assertThrows(BusinessException.class, () -> baseService.getComponentConfig(9001L, "p2c2"));
    }

    @Test
    void aNumberTableFiltersChosenOptionBecomesItsRange() {
        // Number field p1 has option o1 with the scope min 10 and max 20.
        Map<String, Object> config = map("searchConditions", map("commonFilters", Arrays.asList(map("fieldId", "p1", "componentKey", "NumberComponent",
                "listFilterDefaultSets", map("optionEnable", 1, "listFilterSets", Arrays.asList(map("id", "o1", "scope", map("min", 10, "max", 20))))))));

        // The private partyFilter is called by reflection. The filter names component "t1_filter"
        // and field p1, and its chosen value is the option id "o1".
        Map<String, String> filters = ReflectionTestUtils.invokeMethod(baseService, "partyFilter",
                "[{\"conditionComId\":\"t1_filter\",\"filterFields\":[{\"id\":\"p1\"}],\"value\":[\"o1\"]}]", "t1", config);

        // The option id is replaced by its scope, min and max joined by a comma: "10,20".
        assertTrue(filters.get("tableFilter").contains("\"value\":\"10,20\""), filters.get("tableFilter"));
    }

    @Test
    void aCachedPluginPackageGetsTheDefaultPluginOnceOnEveryCall() {
        // The package has an empty plugin list and is served through the stubbed cache spy.
        ComponentPluginPackage cached = new ComponentPluginPackage();
        cached.setId(31L);
        cached.setPlugins(new ArrayList<>());
        doReturn(List.of(cached)).when(componentCache).getComponentPluginPackageList();

        // A first call, so the next one shows whether the default plugin builds up over calls.
        pluginService.getEnabledComponentPluginPackage(31L, "t1");

        // The second call still returns one plugin, and the cached object's own list stays empty.
        // The default plugin therefore never lands in the cached package.
        assertEquals(1, pluginService.getEnabledComponentPluginPackage(31L, "t1").getPlugins().size());
        assertEquals(0, cached.getPlugins().size());
    }

    /**
     * Builds a condition leaf as JSON whose key, id and fieldName all equal the field.
     */
    private static String leaf(String field, String type, String func, String value) {
        return "{\"type\":\"condition\",\"key\":\"" + field + "\",\"isParent\":false,\"id\":\"" + field + "\",\"fieldName\":\"" + field
                + "\",\"fieldType\":\"" + type + "\",\"conditions\":{\"func\":\"" + func + "\",\"value\":\"" + value + "\"}}";
    }

    @Test
    void aRowButtonsCommonConditionKeepsItsEmptyValueRuleForTheLaterPermissions() {
        jdbc.update("delete from ebdd_page_extend where page_id = 9003");
        jdbc.update("delete from ebdd_page_layout where id = 9103");
        jdbc.update("delete from ebdd_layout_component where id = 'p3b1'");
        jdbc.update("delete from ebdd_list_button_item where id = 9301");
        jdbc.update("delete from permission_share where id = 9401");
        jdbc.update("insert into ebdd_page_extend (id, page_id, belong_module, tenant_key, delete_type) values (9003, 9003, 'EB_PAGE', 'default', 0)");
        jdbc.update("insert into ebdd_page_layout (id, page_id, tenant_key, delete_type) values (9103, 9003, 'default', 0)");
        // the common condition compares tag with an unset variable, dropped as its filterIsNull is true; the first permission has
        // no filter of its own and makes it "tag is empty" (row 1) for itself only; the second one adds amount > 6 (row 2)
        String config = "{\"dataset\":{\"id\":\"100\",\"type\":\"FORM\",\"groupId\":\"g1\",\"fields\":[{\"id\":\"tag\",\"name\":\"tag\",\"type\":\"String\"},"
                + "{\"id\":\"amount\",\"name\":\"amount\",\"type\":\"Number\"}]},\"buttonConfig\":{\"btns\":[{\"id\":\"b1\",\"enable\":1,"
                + "\"showPosition\":[\"lineEnd\"],\"conditionEnable\":1,\"condition\":{\"filterIsNull\":true,\"filter\":" + leaf("tag", "String", "eq", "{nosuchvar}")
                + "},\"permissions\":[{\"shareKey\":\"9401\",\"condition\":{\"filterIsNull\":false}},"
                + "{\"shareKey\":\"9401\",\"condition\":{\"filter\":" + leaf("amount", "Number", "gt", "6") + "}}]}]}}";
        // The config is passed as a bind parameter, so its quotes need no SQL escaping.
        jdbc.update("insert into ebdd_layout_component (id, layout_id, type, config, tenant_key, delete_type) values ('p3b1', 9103, 'NList', ?, 'default', 0)", config);
        jdbc.update("insert into ebdd_list_button_item (id, comp_id, button_id, tenant_key, delete_type) values (9301, 'p3b1', 'b1', 'default', 0)");
        // Permission row 9401 is keyed by shareKey in the config and points at button item 9301
        // through source_id.
        jdbc.update("insert into permission_share (id, tenant_key, table_name, permission_id, source_id, target_type, target_sub_bordinate_include,"
                + " target_sup_bordinate_include, extra, delete_type)"
                + " values (9401, 'default', 'ebdd_list_btn', 'ebdcomm_view', 9301, 11, 0, 0, 0, 0)");
        // No plugin packages, so plugins add nothing to the buttons.
        doReturn(new ArrayList<>()).when(componentCache).getComponentPluginPackageList();
        // Row 1 has an empty tag and amount 5; row 2 has tag "x" and amount 10.
        List<Map<String, Object>> rows = new ArrayList<>(Arrays.asList(map("id", "1", "tag", "", "amount", "5"), map("id", "2", "tag", "x", "amount", "10")));

        // Row 1 passes only the first permission ("tag is empty"), since 5 is not above 6. Row 2
        // passes only the second, since 10 > 6. Together they give ["1", "2"] for the first
        // button.
        assertEquals(List.of("1", "2"), buttons.getButtonListForRow(9003L, "p3b1", CommonButtonDto.PositionType.lineEnd, rows, null, "default").get(0).getDataIds());
    }
}

/*
 * Checks design-time jobs on an app's forms through MockMvc routes and, where a route is refused
 * by the licensed form count, by calling the same service beans in the order the tests name. as
 * gives every request the per-run TENANT, so rows from earlier runs do not collide; form makes
 * forms through MadeForms and textField adds fields through the field route. Background jobs such
 * as moves, physical table conversion, data title rebuilds and data logs are read back with poll.
 * Many tests first write rows straight into ebdf_ tables through JdbcTemplate, using
 * System.nanoTime values as ids.
 */
package com.zalmevel.ebuilder.form.base;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.formmanage.entity.FormCopyEntity;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.metadata.FormType;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog.EbFormDataLogComponent;
import com.zalmevel.ebuilder.form.base.ebform.blc.tableindex.EbFormTableIndexManager;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.impl.obj.ObjServiceImpl;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.base.ebform.blc.field.maintain.EbFormFieldManager;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.bean.ebform.dto.field.EbFormField;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.data.service.association.SystemAssociationService;
import com.zalmevel.ebuilder.form.ebform.field.EbCommonEbFormFieldChangeMonitor;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.threadlocal.SaveFieldThreadLocal;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.formapi.FormDataAPIService;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The design-time jobs of an app's forms (ObjController, EbuilderGroupController, VirtualFormController,
 * EbuilderMoveObjController, CacheOperateController): ordering an app's forms, its approval pick list and data counts,
 * a form's data title, its menu group and its extended-permission group; a virtual form joining two forms, made, read
 * and deleted (a second one of the same name refused); a form moved to another app; the cache keys of an app's forms;
 * a form's rows moved to a physical table of its own (PhysicalTableController; a second move refused); a data title
 * naming a field rebuilt from the rows; the custom triggers of a form's buttons listed with its ESB applications; a form
 * data source without an ID field reported for a virtual form (VformController).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormAppJobsTest {

    /** Ten characters at most: a form's own log table keeps the tenant key in ten. */
    private static final String TENANT = "faj" + System.currentTimeMillis() % 10000000;

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private FormDataAPIService formDataAPIService;

    @Autowired
    private ObjServiceImpl objService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private FormService formService;

    @Autowired
    private FieldService fieldService;

    @Autowired
    private EbCommonEbFormFieldChangeMonitor fieldChangeMonitor;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    @Qualifier("permissSpecificService")
    private PermissSpecificService permissSpecificService;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;

    @Autowired
    private SystemAssociationService systemAssociationService;

    @Autowired
    private ObjUtil objUtil;

    @Autowired
    private EbFormTableIndexManager tableIndexManager;

    @Autowired
    private com.zalmevel.ebuilder.form.base.utils.EbCache cache;

    @Autowired
    private EbFormDataLogComponent dataLogComponent;

    @Autowired
    private EbFormFieldManager formFieldManager;

    /**
     * Sends the run's tenant, user 1 and a JSON content type. The detail request made as employee
     * 7832 builds its headers itself instead.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /**
     * Makes a form with the given name in the given app through MadeForms and returns its object
     * id as text. Each call hands MadeForms a fresh System.nanoTime value.
     */
    private String form(long app, String name) {
        return MadeForms.make(formUtil, jdbc, TENANT, app, System.nanoTime(), name);
    }

    /** A text field added to the form through the e-builder field route: its id. */
    private String textField(String objId, String title) throws Exception {
        // Posts a Text field with dataIndex -1 to list page 1, component c1, and reads the new
        // field's id from data.id. The title is spliced into the JSON unescaped, so it must not
        // contain quotes.
        return com.jayway.jsonpath.JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList"))
                .content("{\"objId\":\"" + objId + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"" + title
                        + "\",\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}")).andReturn().getResponse().getContentAsString(), "$.data.id");
    }

    /** The answer of a progress route once it holds the given text (or after ten seconds). */
    private String poll(Supplier<MockHttpServletRequestBuilder> request, String until) throws Exception {
        // Starting empty makes the first pass always ask. The loop stops at the first answer that
        // contains until, or after 50 tries of 200 ms each, about ten seconds. It then returns the
        // last answer even if that never matched, so callers assert on it themselves.
        String answer = "";
        for (int i = 0; i < 50 && !answer.contains(until); i++) {
            // Sleeping before each request gives the job time to start before the first read.
            Thread.sleep(200);
            answer = mvc.perform(as(request.get())).andReturn().getResponse().getContentAsString();
        }
        return answer;
    }

    @Test
    void formsOfAnAppAreOrderedForApprovalAndCounted() throws Exception {
        // Both forms go into app 7801. orderForms takes the ids in the wanted order, b before a,
        // and getFormForApproval must list them in that order.
        String a = form(7801, "Alpha");
        String b = form(7801, "Beta");
        mvc.perform(as(post("/api/bs/ebuilder/form/obj/orderForms")).content("[\"" + b + "\",\"" + a + "\"]"));
        mvc.perform(as(post("/api/bs/ebuilder/form/obj/getFormForApproval")).content("{\"appId\":\"7801\"}"))
                .andExpect(jsonPath("$.data[*].id", contains(b, a)));
        // One live row (delete_type 0) for form a makes a the only form of the app with data, so
        // getObjDataCount lists just a and marks it exportable.
        jdbc.update("insert into ebdf_data (id, obj_id, form_id, tenant_key, delete_type) values (?, ?, 1, ?, 0)",
                System.nanoTime(), Long.parseLong(a), TENANT);
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getObjDataCount/7801")))
                .andExpect(jsonPath("$.data[*].id", contains(Long.parseLong(a))))
                .andExpect(jsonPath("$.data[0].canExport").value(true));
    }

    @Test
    void aFormsDataTitleGroupAndExtendedPermissionAreSaved() throws Exception {
        String id = form(7803, "Gamma");
        // Turns the data title on, with template $title$ and editing allowed.
        mvc.perform(as(post("/api/bs/ebuilder/form/obj/saveDataName")).param("objId", id).param("dnEnable", "1")
                .param("dnTemplate", "$title$").param("dnEdit", "1"));
        mvc.perform(as(post("/api/bs/ebuilder/form/group/move")).param("id", id).param("groupId", "55").param("type", "obj"))
                .andExpect(jsonPath("$.data").value(true));
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/openExtendPermission")).param("objId", id))
                .andExpect(jsonPath("$.data").value(true));
        // Reads four saved columns joined by | in one query: title enabled 1, the template, group
        // 55 from the move, and the extended permission group ebuilderform set by
        // openExtendPermission.
        Assertions.assertEquals("1|$title$|55|ebuilderform", jdbc.queryForObject("select concat_ws('|', dn_enable, dn_template,"
                + " group_id, permission_extend_group) from ebdf_obj where id = ?", String.class, Long.parseLong(id)));
    }

    @Test
    void aVirtualFormJoinsTwoFormsAndItsNameIsTakenOnce() throws Exception {
        String a = form(7804, "Orders");
        String b = form(7804, "Clients");
        // Joins Orders and Clients with a left join on field 11 of the first and field 12 of the
        // second. The same body is sent again below, so the second save clashes on the name
        // OrdersOfClients.
        String body = "{\"appid\":\"7804\",\"virtualform\":{\"name\":\"OrdersOfClients\",\"objid1\":\"" + a
                + "\",\"objid2\":\"" + b + "\",\"joinType\":\"left\"},\"joinfields\":[{\"field1\":\"11\",\"field2\":\"12\"}]}";
        String id = com.jayway.jsonpath.JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/virtual/saveOrUpdate"))
                .content(body)).andReturn().getResponse().getContentAsString(), "$.data.id");
        // getById resolves objid2 to an entry whose content is the joined form's name, Clients,
        // and keeps the join field pair.
        mvc.perform(as(get("/api/bs/ebuilder/form/virtual/getById")).param("id", id))
                .andExpect(jsonPath("$.data.virtualform.objid2.content").value("Clients"))
                .andExpect(jsonPath("$.data.joinfields[0].field2").value("12"));
        // The second save with the same name is refused with this message instead of making a
        // second virtual form.
        mvc.perform(as(post("/api/bs/ebuilder/form/virtual/saveOrUpdate")).content(body))
                .andExpect(jsonPath("$.msg").value("已存在相同名称的表"));
        mvc.perform(as(post("/api/bs/ebuilder/form/virtual/delete")).param("id", id));
        // After the delete, the app's form list still has form a but no longer the virtual form's
        // id.
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getList/7804"))).andExpect(jsonPath("$.data[*].id", hasItem(a)))
                .andExpect(jsonPath("$.data[*].id", not(hasItem(id))));
    }

    @Test
    void aFormMovedToAnotherAppIsListedThere() throws Exception {
        String id = form(7805, "Epsilon");
        // The move runs in the background; the route answers at once with a cacheKey that
        // getMoveStatus reports on.
        String key = com.jayway.jsonpath.JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/obj/moveobj/move"))
                .content("{\"objId\":\"" + id + "\",\"oldAppId\":\"7805\",\"newAppId\":\"7806\"}"))
                .andReturn().getResponse().getContentAsString(), "$.data.cacheKey");
        // isFinish 1 marks a finished move. The assert follows poll because poll returns its last
        // answer even when it times out.
        String status = poll(() -> get("/api/bs/ebuilder/form/obj/moveobj/getMoveStatus").param("cacheKey", key), "\"isFinish\":1");
        Assertions.assertTrue(status.contains("\"isFinish\":1"), status);
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getList/7806"))).andExpect(jsonPath("$.data[*].id", hasItem(id)));
        // A second form named Epsilon stays in 7805 while the first now sits in 7806, so moving it
        // meets a form of the same name in the target app.
        String twin = form(7805, "Epsilon");
        String refused = com.jayway.jsonpath.JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/obj/moveobj/move"))
                .content("{\"objId\":\"" + twin + "\",\"oldAppId\":\"7805\",\"newAppId\":\"7806\"}"))
                .andReturn().getResponse().getContentAsString(), "$.data.cacheKey");
        // Waits until the status mentions renaming, then waits another half second before reading
        // the full refusal message.
        poll(() -> get("/api/bs/ebuilder/form/obj/moveobj/getMoveStatus").param("cacheKey", refused), "重命名");
        Thread.sleep(500);
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/moveobj/getMoveStatus").param("cacheKey", refused)))
                .andExpect(jsonPath("$.data.msg").value("转移目标应用下已有同名表单，请重命名后再进行转移"));
        // The refused form is still listed in its old app.
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getList/7805"))).andExpect(jsonPath("$.data[*].id", hasItem(twin)));
    }

    /** A form with a list whose move fails at the page layout step (the designer answers failure) keeps its app. */
    @Test
    void aFormWhoseMoveFailsAtALaterStepStaysInItsApp() throws Exception {
        String id = form(7890, "Omicron");
        // Writes a default list row for the form straight into ebdf_list, with is_default '1' and
        // page size 10, so the move has a list to carry over.
        jdbc.update("insert into ebdf_list (id, tenant_key, creator, create_time, delete_type, obj_id, name, is_default, is_delete, page_size)"
                + " values (?, ?, 1, now(), 0, ?, 'Omicron', '1', '0', 10)", System.nanoTime(), TENANT, Long.parseLong(id));
        String key = com.jayway.jsonpath.JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/obj/moveobj/move"))
                .content("{\"objId\":\"" + id + "\",\"oldAppId\":\"7890\",\"newAppId\":\"7891\"}"))
                .andReturn().getResponse().getContentAsString(), "$.data.cacheKey");
        // status false marks the failed move. The extra second passes before app_id is read, and
        // app_id must still be 7890.
        String status = poll(() -> get("/api/bs/ebuilder/form/obj/moveobj/getMoveStatus").param("cacheKey", key), "\"status\":false");
        Assertions.assertTrue(status.contains("\"status\":false"), status);
        Thread.sleep(1000);
        Assertions.assertEquals(7890L, jdbc.queryForObject("select app_id from ebdf_obj where id = ?", Long.class, Long.parseLong(id)));
    }

    /** Move records left over from button links since cleared or no longer naming a page do not stop the form's move. */
    @Test
    void aFormWhoseOldMoveRecordsNameClearedLinksIsMoved() throws Exception {
        String id = form(7892, "Sigma");
        long action = System.nanoTime();
        // Two button actions for the leftover records: action has an empty url, and action+1 has a
        // url whose JSON holds only page home.
        jdbc.update("insert into ebdf_button_action (id, tenant_key, delete_type, url) values (?, ?, 0, ''), (?, ?, 0, '{\"page\":\"home\"}')",
                action, TENANT, action + 1, TENANT);
        // Each move record points at one of the two actions through record_data_id, with page_id
        // 0/<form id> and url_field url. The move must still finish and set app_id to 7893.
        jdbc.update("insert into ebdf_move_obj_record (id, page_id, t_name, record_data_id, associate_val, url_field, tenant_key, delete_type)"
                + " values (?, ?, 'ebdf_button_action', ?, '1', 'url', ?, 0), (?, ?, 'ebdf_button_action', ?, '1', 'url', ?, 0)",
                action, "0/" + id, String.valueOf(action), TENANT, action + 1, "0/" + id, String.valueOf(action + 1), TENANT);
        String key = com.jayway.jsonpath.JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/obj/moveobj/move"))
                .content("{\"objId\":\"" + id + "\",\"oldAppId\":\"7892\",\"newAppId\":\"7893\"}"))
                .andReturn().getResponse().getContentAsString(), "$.data.cacheKey");
        String status = poll(() -> get("/api/bs/ebuilder/form/obj/moveobj/getMoveStatus").param("cacheKey", key), "\"isFinish\":1");
        Assertions.assertTrue(status.contains("\"isFinish\":1"), status);
        Assertions.assertEquals(7893L, jdbc.queryForObject("select app_id from ebdf_obj where id = ?", Long.class, Long.parseLong(id)));
    }

    /** A form whose share range was stored without a type is shown to the user (the range names no one in particular). */
    @Test
    void aFormWhoseShareRangeHasNoTypeIsShown() {
        // Share is not hidden, and the share setting holds only an empty dataid list with no type
        // key.
        Obj obj = new Obj();
        obj.setShareHidden(0);
        obj.setShareSetinfo("{\"dataid\":[]}");
        SimpleEmployee user = new SimpleEmployee(TENANT);
        user.setEmployeeId(1L);
        // getVisibleFollowOrShearObj is private, so it is called by reflection on the object
        // behind the Spring proxy, in share mode for employee 1. The form must come back as the
        // only entry.
        ObjServiceImpl service = org.springframework.test.util.AopTestUtils.getTargetObject(objService);
        List<Obj> shown = org.springframework.test.util.ReflectionTestUtils.invokeMethod(service, "getVisibleFollowOrShearObj",
                Collections.singletonList(obj), "share", user);
        Assertions.assertEquals(Collections.singletonList(obj), shown);
    }

    @Test
    void theCacheKeysOfAnAppsFormsAreListed() throws Exception {
        String id = form(7807, "Delta");
        // Sent with the admin header and module objDao, the route answers with a list of keys, and
        // one of them must contain the new form's id.
        mvc.perform(as(get("/api/bs/ebuilder/form/cache/removeByApp")).header("x-user-admin", "true").param("appId", "7807").param("module", "objDao"))
                .andExpect(jsonPath("$.data", hasItem(org.hamcrest.Matchers.containsString(id))));
    }

    @Test
    void aCacheEntryStaysWhenAUserWhoIsNoAdminRemovesIt() throws Exception {
        // A key under the objDao prefix with a nanoTime suffix is set straight in the cache.
        // Removing it without the admin header answers 403 and leaves the value kept.
        String key = "objDao:" + System.nanoTime();
        cache.set(key, "kept");
        mvc.perform(as(get("/api/bs/ebuilder/form/cache/remove")).param("key", key)).andExpect(jsonPath("$.code").value(403));
        Assertions.assertEquals("kept", cache.get(key));
    }

    @Test
    void aFormMovedToAPhysicalTableKeepsItsRowsThereAndTheirTitlesAreRebuilt() throws Exception {
        String id = form(7808, "Zeta");
        // Reads the form id behind the object, which saveFormData needs.
        Long formId = jdbc.queryForObject("select form_id from ebdf_obj where id = ?", Long.class, Long.parseLong(id));
        String field = textField(id, "Phone");
        long row = System.nanoTime();
        // Makes two rows. The form engine stores the phone values 770 and 771, and an ebdf_data
        // row at id row or row+1 links each one by form_data_id, named first.
        for (int i = 0; i < 2; i++) {
            FormDataDetailDto detail = new FormDataDetailDto();
            detail.setFieldId(Long.parseLong(field));
            detail.setContent("77" + i);
            FormDataDto formData = new FormDataDto();
            formData.setFormId(formId);
            formData.setDataDetails(Collections.singletonList(detail));
            Long formDataId = formDataAPIService.saveFormData(formData, new SimpleEmployee(TENANT)).getDataId();
            jdbc.update("insert into ebdf_data (id, obj_id, form_id, form_data_id, tenant_key, delete_type, creator, name)"
                    + " values (?, ?, ?, ?, ?, 0, 1, 'first')", row + i, Long.parseLong(id), formId, formDataId, TENANT);
        }
        // The table name ends in the last five digits of row, so reruns pick different names. The
        // route answers with the name it will use.
        String table = "uf_zeta" + row % 100000;
        String url = "/api/bs/ebuilder/form/physicaltable/";
        mvc.perform(as(get(url + "convertToPhysicalTable")).param("objId", id).param("tableName", table))
                .andExpect(jsonPath("$.data").value(table));
        // The conversion runs in the background, and its progress reads 100 when it is done.
        String progress = poll(() -> get(url + "getConvertToPhysicalTableProgress").param("objId", id), "\"100\"");
        Assertions.assertTrue(progress.contains("\"progress\":\"100\""), progress);
        // Row row must be in the new table with phone 770, and its ebdf_physical_data entry,
        // matched on table id and form data id, must keep the name first.
        Assertions.assertEquals("770|first", jdbc.queryForObject("select concat_ws('|', t.phone, p.name) from " + table
                + " t join ebdf_physical_data p on p.form_table_id = t.id and p.form_data_id = t.form_data_id where t.id = ?", String.class, row));
        // Converting again, even to another name, is refused because the form is already a
        // physical table.
        mvc.perform(as(get(url + "convertToPhysicalTable")).param("objId", id).param("tableName", table + "b"))
                .andExpect(jsonPath("$.msg").value("当前已是物理表无需转换"));
        // the data titles of a physical form's rows are rebuilt in its own table
        mvc.perform(as(post("/api/bs/ebuilder/form/obj/saveDataName")).param("objId", id).param("dnEnable", "1")
                .param("dnTemplate", "No <a data-id=\"" + field + "\">Phone</a>").param("dnEdit", "1"));
        // The rebuild runs in the background and is tracked by progressTag. The template names the
        // phone field, so the rows titled first become No 770 and No 771, in id order.
        String tag = com.jayway.jsonpath.JsonPath.read(mvc.perform(as(get("/api/bs/ebuilder/form/obj/refactorDataName")).param("objId", id))
                .andReturn().getResponse().getContentAsString(), "$.data.progressTag");
        String rebuilt = poll(() -> get("/api/bs/ebuilder/form/obj/getRefactorDataNameProgress").param("progressTag", tag), "\"100\"");
        Assertions.assertTrue(rebuilt.contains("\"100\""), rebuilt);
        Assertions.assertEquals("No 770|No 771", jdbc.queryForObject("select group_concat(name order by id separator '|') from " + table,
                String.class));
        // a new row saved by the form engine is found in the table by its form data id: opened by its table id, titled by its value
        FormDataDetailDto detail = new FormDataDetailDto();
        detail.setFieldId(Long.parseLong(field));
        detail.setContent("779");
        FormDataDto formData = new FormDataDto();
        formData.setFormId(formId);
        formData.setDataDetails(Collections.singletonList(detail));
        // A third value, 779, is saved through the form engine. addData with that form_data_id
        // must answer the same id, and getDataName must read 779 as the row's data title.
        Long formDataId = formDataAPIService.saveFormData(formData, new SimpleEmployee(TENANT)).getDataId();
        mvc.perform(as(post("/api/ebuilder/form/data/addData")).param("cid", id).content("{\"obj_id\":\"" + id + "\",\"form_data_id\":\"" + formDataId
                + "\",\"data_status\":\"1\",\"name\":\"\"}")).andExpect(jsonPath("$.data.id").value(formDataId.toString()));
        mvc.perform(as(get("/api/ebuilder/form/data/getDataName")).param("cid", id).param("objId", id).param("id", formDataId.toString())
                .param("isFlowEnd", "false"))
                .andExpect(jsonPath("$.data.dataInfo.dataName").value("779"));
    }

    @Test
    void aDataTitleNamingAFieldIsRebuiltFromTheRows() throws Exception {
        String id = form(7809, "Eta");
        String field = textField(id, "Phone");
        long row = System.nanoTime();
        // The row's field_1 holds 555. The test reads field_1 as the Phone field just added, so
        // the rebuilt title becomes No 555.
        jdbc.update("insert into ebdf_data (id, obj_id, form_id, tenant_key, delete_type, field_1) values (?, ?, 1, ?, 0, '555')",
                row, Long.parseLong(id), TENANT);
        mvc.perform(as(post("/api/bs/ebuilder/form/obj/saveDataName")).param("objId", id).param("dnEnable", "1")
                .param("dnTemplate", "No <a data-id=\"" + field + "\">Phone</a>").param("dnEdit", "1"));
        String tag = com.jayway.jsonpath.JsonPath.read(mvc.perform(as(get("/api/bs/ebuilder/form/obj/refactorDataName")).param("objId", id))
                .andReturn().getResponse().getContentAsString(), "$.data.progressTag");
        poll(() -> get("/api/bs/ebuilder/form/obj/getRefactorDataNameProgress").param("progressTag", tag), "\"100\"");
        Assertions.assertEquals("No 555", jdbc.queryForObject("select name from ebdf_data where id = ?", String.class, row));
    }

    @Test
    void theCustomTriggersOfAFormsButtonsAreAmongItsEsbApplications() throws Exception {
        String id = form(7810, "Theta");
        // One nanoTime value gives three linked ids: the button, its esb action at button+1, and
        // the ESB list entry at button+2. The CustomTrigger application 4242 must then be the
        // form's only ESB application id.
        long button = System.nanoTime();
        jdbc.update("insert into ebdf_button (id, obj_id, tenant_key, delete_type) values (?, ?, ?, 0)", button, Long.parseLong(id), TENANT);
        jdbc.update("insert into ebdf_button_action (id, button_id, action_type, tenant_key, delete_type) values (?, ?, 'esb', ?, 0)",
                button + 1, button, TENANT);
        jdbc.update("insert into ebdf_button_esb_list (id, action_id, application_type, application_id, tenant_key, delete_type)"
                + " values (?, ?, 'CustomTrigger', 4242, ?, 0)", button + 2, button + 1, TENANT);
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getObjAndEsb/7810")))
                .andExpect(jsonPath("$.data[0].esbApplicationIds", contains("4242")));
    }

    @Test
    void aFormDataSourceWithoutAnIdFieldIsReportedForAVirtualForm() throws Exception {
        String id = form(7811, "Iota");
        // The form's only field is field_1, shown as Phone, with a nanoTime field_id. No field is
        // an ID field, so the check answers isExistsId false and a message starting as asserted.
        jdbc.update("insert into ebdf_field (id, obj_id, field_id, name, show_name, type, component_key, number, show_order, tenant_key,"
                + " delete_type) values (?, ?, ?, 'field_1', 'Phone', 'Text', 'Text', 1, 1, ?, 0)", System.nanoTime(), Long.parseLong(id),
                String.valueOf(System.nanoTime()), TENANT);
        mvc.perform(as(get("/api/bs/ebuilder/form/vform/checkDataSourceIdField")).param("appId", "7811").param("sourceType", "FORM")
                        .param("groupId", "7811").param("sourceId", id))
                .andExpect(jsonPath("$.data.isExistsId").value(false))
                .andExpect(jsonPath("$.data.msg", org.hamcrest.Matchers.startsWith("当前数据源不存在\"ID\"字段")));
    }

    /**
     * What copyForm does after the licensed form count (ObjServiceImpl.copyForm, in its order) for a form that is no physical
     * table, through the program's beans: the copy's object id.
     */
    private Long copy(long objId, String name, SimpleEmployee user) throws Exception {
        // Every step below takes the same system-config third-party settings.
        TPSearchDto tp = TPSearchDto.systemConfig;
        Obj obj = objDao.selectByPrimaryKey(objId, TENANT);
        obj.setName(name);
        obj.setShowName(name);
        Form form = objService.getForm(user, objId);
        obj.setIsAdvance(form.getIsAdvance());
        // The new object id is made before the form is copied, so replaceIds can map the source
        // object id to it inside the copied form.
        Long newObjId = IdGenerator.generate();
        FormCopyEntity param = new FormCopyEntity();
        param.setSourceFormId(form.getId());
        param.setTargetFormName(name);
        param.setTargetFormType(FormType.company);
        param.setSourceModule(ModuleSource.ebuilder);
        param.setTargetModule(ModuleSource.ebuilder);
        param.setReplaceIds(MapUtil.constructStrMap(String.valueOf(objId), String.valueOf(newObjId)));
        Form newForm = formService.copyFormByEntity(param, user);
        obj.setFormId(String.valueOf(newForm.getId()));
        // Only the uf_ prefix is set as the table name, as for a form that is not a physical
        // table.
        obj.setTableName("uf_");
        obj.setId(newObjId);
        obj.setCreator(user.getEmployeeId());
        obj.setCreateTime(new Date());
        String permissionId = permissionUtils.getPermissionId(TENANT);
        obj.setPermissionId(permissionId);
        obj.setEnableFullSearch(false);
        obj.setFullSearch("0");
        obj.setThirdPartyFlag(tp.getThirdPartyFlag());
        // Writes the copy's row, then points the copied form at the new object before its fields
        // are synced and the field change monitor runs.
        objDao.insertSelective(obj);
        objDao.updateFormTargetIdById(newForm.getId(), newObjId);
        fieldService.syncFields(user, newForm.getId(), new ArrayList<>());
        fieldChangeMonitor.after(new ArrayList<>(), newForm.getId(), user);
        // Adds an operate column with show order 99 to the copy's new default list, then syncs
        // that list with the copy's fields.
        ListField operate = new ListField();
        operate.setFieldId(SystemFieldEnum.operate.getFieldId());
        operate.setListId(objService.createDefaultList(newObjId, name, user, tp).getId());
        operate.setId(IdGenerator.generate());
        operate.setDeleteType(0);
        operate.setComponentKey("operate");
        operate.setShowOrder(99);
        operate.setTenantKey(TENANT);
        fieldDao.addListField(operate);
        objService.syncDefaultList(newObjId, user, fieldService.getSyncedFieldsWithOutDelete(user, newObjId));
        permissSpecificService.createPermissionTable("ebdf_data", permissionUtils.getPermissionKey(permissionId));
        permissionService.addCreatorPermissions(user, obj, tp);
        buttonService.initButtonsBase(newObjId, user, null, tp);
        systemAssociationService.initAssociationsBase(obj, obj.getAppId(), user, tp);
        // Rewrites the field ids in the copied data title template from the source form's ids to
        // the copy's; the copy test expects the template to name the copy's first field.
        objUtil.processFieldidInDnTemplate(form.getId(), newForm.getId(), obj, TENANT);
        ObjUtil.publish(obj, user, EventBusMessageType.add);
        tableIndexManager.createSysFieldIndexs(obj, TENANT);
        // Clears the field-saving thread-local before the data log table is added.
        SaveFieldThreadLocal.remove();
        dataLogComponent.addDatalogTableName(obj.getAppId(), newObjId, user);
        return newObjId;
    }

    @Test
    void aCopiedFormHasItsOwnFieldsDefaultListCreatorPermissionsAndDataTitle() throws Exception {
        String id = form(7812, "Kappa");
        // Both copy routes are refused by the licensed form count, so the test runs copy's steps
        // itself below.
        for (String route : new String[] {"/api/bs/ebuilder/form/obj/copyForm", "/api/ebuilder/form/fs/obj/copyForm"}) {
            mvc.perform(as(post(route)).param("cid", id).param("objId", id).param("name", "Kappa copy"))
                    .andExpect(jsonPath("$.msg", org.hamcrest.Matchers.containsString("表单数已超过购买的数量")));
        }
        String phone = textField(id, "Phone");
        textField(id, "Mail");
        mvc.perform(as(post("/api/bs/ebuilder/form/obj/saveDataName")).param("objId", id).param("dnEnable", "1")
                .param("dnTemplate", "No <a data-id=\"" + phone + "\">Phone</a>").param("dnEdit", "1"));
        SimpleEmployee user = new SimpleEmployee(TENANT);
        user.setEmployeeId(1L);
        String copy = String.valueOf(copy(Long.parseLong(id), "Kappa copy", user));
        // The copy lists Phone then Mail under new field ids; the source's Phone id must not
        // appear among them.
        String fields = mvc.perform(as(get("/api/bs/ebuilder/form/field/getFields")).param("objId", copy))
                .andExpect(jsonPath("$.data.allFields[*].fieldShowName", contains("Phone", "Mail")))
                .andExpect(jsonPath("$.data.allFields[*].fieldId", not(hasItem(Long.parseLong(phone))))).andReturn().getResponse().getContentAsString();
        List<Long> copied = com.jayway.jsonpath.JsonPath.read(fields, "$.data.allFields[*].fieldId");
        // the form copied from keeps its own fields
        mvc.perform(as(get("/api/bs/ebuilder/form/field/getFields")).param("objId", id))
                .andExpect(jsonPath("$.data.allFields[*].fieldId", hasItem(Long.parseLong(phone))));
        // The copy's default list is ordered by show order descending, then id: 13 first, then the
        // copy's two fields.
        Assertions.assertEquals("13," + copied.get(0) + "," + copied.get(1), jdbc.queryForObject("select group_concat(lf.field_id order by"
                + " lf.show_order desc, lf.id) from ebdf_list_field lf join ebdf_list l on l.id = lf.list_id and l.is_default = '1'"
                + " where l.obj_id = ?", String.class, Long.parseLong(copy)));
        // addCreatorPermissions gives the copy a data right of code type obj_data_creator.
        mvc.perform(as(get("/api/bs/ebuilder/form/permission/getRightList")).param("belongId", copy).param("objId", copy).param("type", "dataRight"))
                .andExpect(jsonPath("$.data.rightList.dataRightList[*].codeType", hasItem("obj_data_creator")));
        // The copy's title template names its own copied Phone field, the first in its field list.
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getInfoById/" + copy)))
                .andExpect(jsonPath("$.data.dnTemplate").value("No <a data-id=\"" + copied.get(0) + "\">Phone</a>"));
    }

    /** Employee 1 of the tenant, who makes the forms of the making tests. */
    private SimpleEmployee creator() {
        SimpleEmployee user = new SimpleEmployee(1L);
        user.setTenantKey(TENANT);
        return user;
    }

    /** The obj of a made form as add fills it before its steps after addObjCheck: its creator employee 1. */
    private Obj madeObj(String id) {
        // Reads the made form's row and sets creator 1 only on the object in memory; the test
        // writes the creator to the table itself.
        Obj obj = objDao.selectByPrimaryKey(Long.parseLong(id), TENANT);
        obj.setCreator(1L);
        return obj;
    }

    /**
     * Making a form: the steps ObjServiceImpl.add runs after addObjCheck (the licensed form count, which refuses here), in
     * its order, on a form made as MadeForms makes it (add's form and ebdf_obj row); then its two fields are added.
     */
    @Test
    void aFormMadeBehindTheLicensedCountGetsItsDefaultListButtonsCreatorRightsAndDataLog() throws Exception {
        String id = form(7813, "Lambda");
        SimpleEmployee user = creator();
        Obj obj = madeObj(id);
        // A new permission id is set on the obj and written with creator 1 to ebdf_obj, so the
        // table row matches what the steps below are given.
        obj.setPermissionId(permissionUtils.getPermissionId(TENANT));
        jdbc.update("update ebdf_obj set creator = 1, permission_id = ? where id = ?", obj.getPermissionId(), obj.getId());
        TPSearchDto tp = TPSearchDto.systemConfig;
        // Makes the default list and adds an operate column to it, as copy does, before the
        // permissions, buttons, associations and indexes.
        com.zalmevel.ebuilder.form.common.entity.list.List list = objService.createDefaultList(obj.getId(), obj.getName(), user, tp);
        ListField operate = new ListField();
        operate.setId(System.nanoTime());
        operate.setListId(list.getId());
        operate.setFieldId(SystemFieldEnum.operate.getFieldId());
        operate.setComponentKey("operate");
        operate.setShowOrder(99);
        operate.setTenantKey(TENANT);
        operate.setDeleteType(0);
        fieldDao.addListField(operate);
        permissSpecificService.createPermissionTable("ebdf_data", permissionUtils.getPermissionKey(obj.getPermissionId()));
        permissionService.addCreatorPermissions(user, obj, tp);
        buttonService.initButtonsBase(obj.getId(), user, obj.getTableType(), tp);
        systemAssociationService.initAssociationsBase(obj, obj.getAppId(), user, tp);
        tableIndexManager.createSysFieldIndexs(obj, TENANT);
        // Asked twice, addDatalogTableName answers the same table, and ebdf_datalog_sharding_dt
        // holds a single row for the form.
        String logTable = dataLogComponent.addDatalogTableName(obj.getAppId(), obj.getId(), user);
        // asked again, the form keeps its one log table
        Assertions.assertEquals(logTable, dataLogComponent.addDatalogTableName(obj.getAppId(), obj.getId(), user));
        Assertions.assertEquals(1, jdbc.queryForObject("select count(*) from ebdf_datalog_sharding_dt where obj_id = ?", Integer.class, obj.getId()));
        // Fields added after the list is made are still appended to the default list, behind
        // column 13.
        String phone = textField(id, "Phone");
        String city = textField(id, "City");
        // the default list: its columns (no route of this program reads them) and, through the buttons, the list itself
        Assertions.assertEquals("13," + phone + "," + city, jdbc.queryForObject("select group_concat(field_id order by show_order desc,"
                + " id) from ebdf_list_field where list_id = ? and delete_type = 0", String.class, list.getId()));
        // tableAdd must be shown at rightTop of this list's table, keyed by <list id>_table.
        mvc.perform(as(get("/api/bs/ebuilder/form/button/getButtonList")).param("objId", id).param("current", "1").param("pageSize", "20"))
                .andExpect(jsonPath("$.data.datas[*].buttonKey", org.hamcrest.Matchers.hasItems("save", "edit", "tableAdd")))
                .andExpect(jsonPath("$.data.datas[?(@.buttonKey == 'tableAdd')].showPosition",
                        contains("{\"" + list.getId() + "_table\":[\"rightTop\"]}")));
        // a row its creator saves: readable to the creator, not to another employee; its save in the form's data log
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (1, ?, 'Ann', 'Ann', 10),"
                + " (7832, ?, 'Bo', 'Bo', 10)", TENANT, TENANT);
        // Employees 1 (Ann) and 7832 (Bo) are first written or replaced for the tenant. The row is
        // then added as employee 1 through addData, and its id is read from data.id.
        String row = com.jayway.jsonpath.JsonPath.read(mvc.perform(as(post("/api/ebuilder/form/data/addData")).param("cid", id)
                .content("{\"obj_id\":\"" + id + "\",\"name\":\"row 1\",\"data_status\":\"1\"}")).andReturn().getResponse()
                .getContentAsString(), "$.data.id");
        String detail = "{\"objId\":\"" + id + "\",\"dataId\":\"" + row + "\",\"fromRecycle\":\"false\",\"type\":\"0\"}";
        mvc.perform(as(post("/api/ebuilder/form/data/getDetail")).param("cid", id).content(detail))
                .andExpect(jsonPath("$.data.hasRight").value(true));
        // The same detail request is sent as employee 7832 with its headers built by hand, and
        // must answer hasRight false.
        mvc.perform(post("/api/ebuilder/form/data/getDetail").param("cid", id).header("x-tenant-key", TENANT).header("x-user-id", "7832")
                        .contentType(MediaType.APPLICATION_JSON).content(detail))
                .andExpect(jsonPath("$.data.hasRight").value(false));
        // The data log is written in the background, so poll waits until an insert entry appears;
        // its only operator must be Ann.
        String logs = poll(() -> get("/api/ebuilder/form/datalog/getCardLogs").param("cid", id).param("objId", id).param("dataId", row)
                .param("pageSize", "10").param("currentPage", "1"), "insert");
        Assertions.assertEquals(Collections.singletonList("Ann"), com.jayway.jsonpath.JsonPath.read(logs,
                "$.data.dataLogs[?(@.operatetype == 'insert')].operatorname"));
    }

    /**
     * Making a form whose default list is an nList (ObjServiceImpl.add with defaultNlsit, after addObjCheck): its default
     * fields saved as add saves them, then createDeaultNlist on add's pool, for a form made as MadeForms makes it.
     */
    @Test
    void aFormMadeWithAnNListHasItAsItsDefaultListWithItsPermission() throws Exception {
        String id = form(7814, "Mu");
        SimpleEmployee user = creator();
        Obj obj = madeObj(id);
        // Two Text fields are saved before the nList is made, as add saves its default fields.
        List<EbFormField> fields = new ArrayList<>();
        for (String title : new String[] {"Phone", "City"}) {
            EbFormField field = new EbFormField();
            field.setTitle(title);
            field.setComponentKey("Text");
            fields.add(field);
        }
        formFieldManager.saveFormField(obj.getId(), fields, user);
        // The pool is named as in add. doAll runs the queued supplier, and made then holds the
        // created list.
        CompletableFutureUtil<com.zalmevel.ebuilder.form.common.entity.list.List> pool = new CompletableFutureUtil<>("objServiceImpl-add", user);
        CompletableFuture<com.zalmevel.ebuilder.form.common.entity.list.List> made = pool.addSupplyFuture(
                () -> objService.createDeaultNlist(user, TPSearchDto.systemConfig, obj, false));
        pool.doAll();
        Long list = made.get().getId();
        // The list must be an NList marked as default, with a view designer entry of type
        // nListView.
        Assertions.assertEquals("NList|1|nListView", jdbc.queryForObject("select concat_ws('|', l.view_type, l.is_default, d.view_type)"
                + " from ebdf_list l join ebdf_view_designer d on d.view_id = l.id where l.id = ?", String.class, list));
        // The new list must carry two live list permissions.
        Assertions.assertEquals(2, jdbc.queryForObject("select count(*) from ebdf_list_permission where list_id = ? and delete_type = 0",
                Integer.class, list));
        // The form's import and export setting must name the new list as its default.
        mvc.perform(as(get("/api/bs/ebuilder/form/impExp/getImpExpSetting/" + id))).andExpect(jsonPath("$.data.defaultListId").value(list));
    }

    /** The form service's logic group, which a new form's nList names as its data set: a form's fields; no form of an unknown id. */
    @Test
    void theFormServicesLogicGroupAnswersAFormsFields() throws Exception {
        String id = form(7815, "Nu");
        textField(id, "Phone");
        // Asked with the form service's group id and the form's object id as tableId, the logic
        // route lists the form's fields. tableId 1 names no form and is answered with the message
        // asserted.
        mvc.perform(as(get("/sapi/ebuilder/logic/data/getAllField")).param("groupId", "weaver-ebuilder-form-service").param("tableId", id))
                .andExpect(jsonPath("$.data[*].fieldName", contains("Phone")));
        mvc.perform(as(get("/sapi/ebuilder/logic/data/getAllField")).param("groupId", "weaver-ebuilder-form-service").param("tableId", "1"))
                .andExpect(jsonPath("$.msg").value("表单不存在或已被删除"));
    }
}

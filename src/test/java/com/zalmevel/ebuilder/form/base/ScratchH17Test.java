package com.zalmevel.ebuilder.form.base;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class ScratchH17Test {
    private static final String TENANT = "scr" + System.currentTimeMillis();
    @Autowired private MockMvc mvc;
    @Autowired private FormUtil formUtil;
    @Autowired private JdbcTemplate jdbc;

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder r) {
        return r.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    private String show(String label, MockHttpServletRequestBuilder r) throws Exception {
        String body;
        try {
            body = mvc.perform(as(r)).andReturn().getResponse().getContentAsString();
        } catch (Throwable t) {
            body = "THROWN " + t;
        }
        System.out.println("@@" + label + " => " + (body.length() > 700 ? body.substring(0, 700) : body));
        return body;
    }

    private String lastField;
    private final java.util.List<String> fields = new java.util.ArrayList<>();
    @Autowired private com.zalmevel.common.form.formapi.FormDataAPIService formDataAPIService;

    private Long formData(Long formId, Long dataId, Long fieldId, String value) {
        com.zalmevel.common.form.dto.data.FormDataDetailDto detail = new com.zalmevel.common.form.dto.data.FormDataDetailDto();
        detail.setFieldId(fieldId);
        detail.setContent(value);
        com.zalmevel.common.form.dto.data.FormDataDto formData = new com.zalmevel.common.form.dto.data.FormDataDto();
        formData.setFormId(formId);
        formData.setDataId(dataId);
        formData.setDataDetails(java.util.Collections.singletonList(detail));
        return formDataAPIService.saveFormData(formData, new com.zalmevel.teams.domain.user.SimpleEmployee(TENANT)).getDataId();
    }

    private String formWithFields(String name) throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7791, System.nanoTime(), name);
        for (String field : new String[] {"Phone\",\"itemType\":\"Text", "Note\",\"itemType\":\"TextArea"}) {
            lastField = JsonPath.read(show("addField", post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList").content("{\"objId\":\"" + objId
                    + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"" + field + "\",\"dataIndex\":\"-1\"}}")), "$.data.id");
            fields.add(lastField);
        }
        return objId;
    }

    @Test
    void walk() throws Exception {
        String a = formWithFields("Orders");
        String b = formWithFields("Clients");
        String fb = "/api/bs/ebuilder/form/field/";
        String fs = "/api/ebuilder/form/fs/field/";
        for (String base : new String[] {fb, fs}) {
            show(base + "getOrgFields", get(base + "getOrgFields/" + a).param("cid", a));
            show(base + "getOrgFieldNamesMap", get(base + "getOrgFieldNamesMap/" + a).param("cid", a));
            show(base + "getFields", get(base + "getFields").param("objId", a).param("cid", a));
            show(base + "getEbuilderFields", get(base + "getEbuilderFields").param("objId", a).param("cid", a));
            show(base + "getTextFields", get(base + "getTextFields/" + a).param("apid", "7791").param("cid", a));
            show(base + "getObjStruct", get(base + "getObjStruct/" + a).param("apid", "7791").param("cid", a));
            show(base + "getObjFields", get(base + "getObjFields").param("objId", a).param("cid", a));
            show(base + "getFieldsForObjBase", get(base + "getFieldsForObjBase").param("objId", a).param("cid", a));
        }
        show("zip", post(fb + "downloadObjStructZip").content("{\"apid\":\"7791\",\"ids\":[\"" + a + "\",\"" + b + "\"]}"));
        show("updateSystemField", get(fb + "updateSystemField").param("formId", "1").param("fieldIds", "1,2").param("systemField", "true"));
        // virtual form
        String body = "{\"appid\":\"7791\",\"virtualform\":{\"name\":\"OrdersOfClients\",\"objid1\":\"" + a
                + "\",\"objid2\":\"" + b + "\",\"joinType\":\"left\"},\"joinfields\":[{\"field1\":\"11\",\"field2\":\"12\"}]}";
        String v = show("vsave", post("/api/bs/ebuilder/form/virtual/saveOrUpdate").content(body));
        String vid = JsonPath.read(v, "$.data.id");
        show("vfields", post("/api/bs/ebuilder/form/virtual/getVirtualFieldsByObjId").content("{\"objId\":\"" + vid + "\"}"));
        show("vfs getById", get("/api/ebuilder/form/fs/virtual/getById").param("id", vid).param("cid", a));
        show("vtarget", get("/api/bs/ebuilder/form/plugin/conditionEditor/getTargetFields").param("objId", vid).param("isVirtualForm", "true"));
        show("vupdate", post("/api/bs/ebuilder/form/virtual/saveOrUpdate").content(body.replace("\"name\"", "\"id\":\"" + vid + "\",\"name\"")));
        // old-style condition on a permission
        long permissionId = System.nanoTime();
        jdbc.update("insert into ebdf_permission (id, tenant_key, belong, belong_id, org_type, code_type, delete_type)"
                + " values (?, ?, 'obj', ?, 'employee', 'obj_data', 0)", permissionId, TENANT, Long.parseLong(a));
        String root = "{\\\"type\\\":\\\"condition\\\",\\\"key\\\":\\\"k1\\\",\\\"isParent\\\":true,\\\"data\\\":\\\"x\\\",\\\"datas\\\":[]}";
        String c = show("cond save", post("/api/ebuilder/form/fs/plugin/conditionEditor/saveOrUpdate").param("cid", a).content("{\"type\":\"dataRight\",\"moduleId\":\""
                + permissionId + "\",\"rootdata\":\"" + root + "\"}"));
        show("cond fs target", get("/api/ebuilder/form/fs/plugin/conditionEditor/getTargetFields").param("cid", a).param("objId", a));
        // data title
        show("saveDataName", post("/api/bs/ebuilder/form/obj/saveDataName").param("objId", a).param("dnEnable", "1").param("dnTemplate", "No <a data-id=\"" + fields.get(0) + "\">Phone</a>").param("dnEdit", "1"));
        long d1 = System.nanoTime();
        jdbc.update("insert into ebdf_data (id, obj_id, form_id, tenant_key, delete_type, field_1) values (?, ?, 1, ?, 0, '555')", d1, Long.parseLong(a), TENANT);
        String p = show("refactor", get("/api/bs/ebuilder/form/obj/refactorDataName").param("objId", a));
        Thread.sleep(2000);
        System.out.println("@@name " + jdbc.queryForObject("select name from ebdf_data where id = ?", String.class, d1));
        show("refactorProgress", get("/api/bs/ebuilder/form/obj/getRefactorDataNameProgress").param("progressTag", (String) JsonPath.read(p, "$.data.progressTag")));
        // physical
        Long formIdB = jdbc.queryForObject("select form_id from ebdf_obj where id = ?", Long.class, Long.parseLong(b));
        long fd = formData(formIdB, null, Long.parseLong(fields.get(2)), "777");
        long row = System.nanoTime();
        jdbc.update("insert into ebdf_data (id, obj_id, form_id, form_data_id, tenant_key, delete_type, creator, create_time, name) values (?, ?, ?, ?, ?, 0, 1, now(), 'r1')", row, Long.parseLong(b), formIdB, fd, TENANT);
        show("convert", get("/api/bs/ebuilder/form/physicaltable/convertToPhysicalTable").param("objId", b).param("tableName", "uf_clients" + System.currentTimeMillis() % 100000));
        Thread.sleep(3000);
        show("convertProgress", get("/api/bs/ebuilder/form/physicaltable/getConvertToPhysicalTableProgress").param("objId", b));
        System.out.println("@@obj " + jdbc.queryForMap("select table_name, table_type from ebdf_obj where id = ?", Long.parseLong(b)));
        try { System.out.println("@@phys " + jdbc.queryForList("select * from ebdf_physical_data where obj_id = ?", Long.parseLong(b))); } catch (Exception e) { System.out.println("@@phys " + e); }
        show("multilang get", post("/api/ebuilder/form/fs/multilangset/getdata").param("cid", a).content("{\"objId\":\"" + a + "\"}"));
        show("analyze", post("/api/ebuilder/form/custom/right/analyzeDataRight").param("cid", a).content("{\"objId\":\"" + a + "\"}"));
        show("custom test2", post("/api/ebuilder/form/custom/right/test").param("cid", b).content("{\"objId\":\"" + b
                + "\",\"edit\":true,\"formDataIds\":[" + fd + "," + (fd + 1) + "]}"));
        show("fileRight preview", get("/papi/ebuilder/form/fileRight/preview").param("fileId", "5").param("logId", "6"));
        String tn = jdbc.queryForObject("select table_name from ebdf_obj where id = ?", String.class, Long.parseLong(b));
        System.out.println("@@ptable " + jdbc.queryForList("select * from " + tn));
        System.out.println("@@ebdf_data " + jdbc.queryForList("select id, delete_type from ebdf_data where obj_id = ?", Long.parseLong(b)));
        jdbc.update("insert into ebdf_permission (id, tenant_key, belong, belong_id, org_type, org_id, code_type, delete_type, right_type)"
                + " values (?, ?, 'obj', ?, 'field_employee', ?, 'obj_data', 0, 'view')", System.nanoTime(), TENANT, Long.parseLong(b), fields.get(2));
        try { jdbc.update("insert into hrm_employee (id, tenant_key, username) values (1, ?, 'u1')", TENANT); } catch (Exception e) { System.out.println("@@hrm " + e); }
        show("analyze phys", post("/api/ebuilder/form/custom/right/analyzeDataRight").param("cid", b).content("{\"objId\":\"" + b
                + "\",\"edit\":true,\"dataList\":[{\"id\":\"" + row + "\",\"phone\":\"777\"},{\"id\":\"5\",\"phone\":\"1\"}]}"));
        show("custom test", post("/api/ebuilder/form/custom/right/test").param("cid", b).content("{\"objId\":\"" + b
                + "\",\"edit\":false,\"formDataIds\":[" + fd + "]}"));
        long fileId = System.nanoTime();
        jdbc.update("insert into ebdf_file_right_request (id, file_id, ref_id, user_id, right_result, other_param, tenant_key, create_time, delete_type)"
                + " values (?, ?, ?, 1, 'read', '{}', ?, now(), 0)", fileId, fileId, row, TENANT);
        show("custom test2", post("/api/ebuilder/form/custom/right/test").param("cid", b).content("{\"objId\":\"" + b
                + "\",\"edit\":true,\"formDataIds\":[" + fd + "," + (fd + 1) + "]}"));
        show("fileRight preview", get("/papi/ebuilder/form/fileRight/preview").param("fileId", String.valueOf(fileId)));
        show("multilang save", post("/api/ebuilder/form/fs/multilangset/savedata").param("cid", a).content("{\"tableField\":\"form\",\"targetId\":\"" + a + "\",\"data\":{\"name\":{\"7\":\"Orders EN\"}}}"));
        show("multilang get2", post("/api/ebuilder/form/fs/multilangset/getdata").param("cid", a).content("{\"tableField\":\"form\",\"targetId\":\"" + a + "\"}"));
        show("fs fieldauth save", post("/api/ebuilder/form/fs/fieldauth/externalShare/saveOrUpdateFieldAuth").param("cid", a).content("{\"targetId\":\"9001\",\"objId\":\"" + a + "\",\"formFieldAuths\":[{\"fieldId\":\"" + fields.get(0) + "\",\"fieldRead\":\"1\",\"fieldWrite\":\"0\"},{\"fieldId\":\"" + fields.get(1) + "\",\"fieldRead\":\"1\",\"fieldWrite\":\"1\"}]}"));
        show("fs fieldauth get", get("/api/ebuilder/form/fs/fieldauth/externalShare/getFormFieldAuth").param("cid", a).param("objId", a).param("targetId", "9001"));
        show("objsByTag", get("/api/ebuilder/form/obj/getObjsByTag").param("cid", a).param("appId", "7791").param("tag", "red"));
        show("cache get", get("/api/bs/ebuilder/form/cache/get").param("key", "objDao").param("index", "getFormIdById:" + a + TENANT));
        show("cache getCommon", get("/api/bs/ebuilder/form/cache/getCommon").param("key", "objDao").param("data", a).param("index", "getFormIdById:," + a + "," + TENANT));
        show("cache remove", get("/api/bs/ebuilder/form/cache/remove").param("key", "objDao").param("index", "x"));
        show("objAndEsb", get("/api/bs/ebuilder/form/obj/getObjAndEsb/7791"));
    }
}

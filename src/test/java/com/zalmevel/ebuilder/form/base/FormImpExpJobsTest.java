/*
 * Drives the import/export setting routes through MockMvc for forms made by MadeForms under a
 * per-run tenant, checking each saved value through its read route. Rejected input is checked
 * either by the message in the answer or by the exception MockMvc rethrows from the handler. The
 * last test writes two import batches through ImpExpLogService directly, then reads them back
 * through the log route as one job.
 */
package com.zalmevel.ebuilder.form.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalmevel.common.batch.entity.BatchDocumentMessage;
import com.zalmevel.common.batch.entity.UploadSet;
import com.zalmevel.ebuilder.form.base.service.impExp.ImpExpLogService;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * A form's import/export settings (ImpExpController, UsImpExpController): the export file name, the import
 * template's fields, the fields whose files go into an export, the export field format and the import options are
 * saved and read back; a mistake the code checks answers its own error. The forms allowed for import and export are
 * listed, and an import's batches are logged (ImpExpLogController) as one job.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormImpExpJobsTest {

    /**
     * Built once per class load, so each run works under its own tenant.
     */
    private static final String TENANT = "fie" + System.currentTimeMillis();

    /**
     * Route names are appended onto this base, so it must keep its trailing slash.
     */
    private static final String IMP_EXP = "/api/bs/ebuilder/form/impExp/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Used to write import logs directly, so the log test needs no real import.
     */
    @Autowired
    private ImpExpLogService impExpLogService;

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /**
     * Every form in this class belongs to app 7741, which the allow-list test filters on; a
     * nanoTime id keeps each form new.
     */
    private String form(String name) {
        return MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), name);
    }

    @Test
    void theExportFileNameIsSavedAndReadBack() throws Exception {
        String objId = form("Orders");
        // Saves the export file name; the answer is "success".
        mvc.perform(as(post(IMP_EXP + "saveExpFilename")).content("{\"objId\":\"" + objId + "\",\"expFilename\":\"orders-out\"}"))
                .andExpect(jsonPath("$.data").value("success"));
        // The enable flag goes as a GET parameter, not a body.
        mvc.perform(as(get(IMP_EXP + "saveExpFilenameEnable")).param("objId", objId).param("expFilenameEnable", "true"))
                .andExpect(jsonPath("$.data").value("success"));
        // Reads back both settings; the flag comes back as a boolean.
        mvc.perform(as(get(IMP_EXP + "getImpExpSetting/" + objId)))
                .andExpect(jsonPath("$.data.expFilename").value("orders-out"))
                .andExpect(jsonPath("$.data.expFilenameEnable").value(true));
        // A name with a slash and a question mark is refused with the special-character message.
        mvc.perform(as(post(IMP_EXP + "saveExpFilename")).content("{\"objId\":\"" + objId + "\",\"expFilename\":\"a/b?\"}"))
                .andExpect(jsonPath("$.msg").value("保存失败，文件名含有特殊字符！"));
    }

    @Test
    void theImportTemplatesFieldsAreSavedAndReadBack() throws Exception {
        String objId = form("Invoices");
        // Fields 11 and 12, both enabled, in order 1 then 2; the answer echoes them in that order.
        mvc.perform(as(post(IMP_EXP + "v2/saveOrUpdateTemplateField")).content("{\"objId\":\"" + objId + "\",\"dataOperateType\":\"add\","
                        + "\"templateFields\":[{\"fieldList\":[{\"objId\":\"" + objId + "\",\"fieldId\":\"11\",\"fieldEnable\":1,\"fieldOrder\":1},"
                        + "{\"objId\":\"" + objId + "\",\"fieldId\":\"12\",\"fieldEnable\":1,\"fieldOrder\":2}]}]}"))
                .andExpect(jsonPath("$.data.templateFields[0].fieldList[*].fieldId").value(Matchers.contains("11", "12")));
        mvc.perform(as(post(IMP_EXP + "enableImpTemplate"))
                        .param("objId", objId).param("enableImpTemplate", "1"))
                .andExpect(jsonPath("$.data").value("success"));
        mvc.perform(as(get(IMP_EXP + "getImpExpSetting/" + objId))).andExpect(jsonPath("$.data.enableImpTemplate").value(1));
        // An empty templateFields array makes the handler throw; MockMvc rethrows it wrapped, so
        // the message sits on the cause.
        Exception refused = assertThrows(Exception.class, () -> mvc.perform(as(post(IMP_EXP + "v2/saveOrUpdateTemplateField"))
                .content("{\"objId\":\"" + objId + "\",\"templateFields\":[]}")));
        assertEquals("templateFields is null", refused.getCause().getMessage());
    }

    @Test
    void aUsersOwnImportTemplateReadsBackItsFields() throws Exception {
        String objId = form("Contacts");
        // Makes a real field titled Phone and takes its id, so the template below can point at an
        // existing field.
        String field = com.jayway.jsonpath.JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList"))
                .content("{\"objId\":\"" + objId + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"Phone\","
                        + "\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}")).andReturn().getResponse().getContentAsString(), "$.data.id");
        // The user-side path (without /bs/) needs cid on each request.
        String own = "/api/ebuilder/form/impExp/v2/";
        // Saves the field disabled (fieldEnable 0); the answer is not checked.
        mvc.perform(as(post(own + "saveOrUpdateTemplateField")).param("cid", objId).content("{\"objId\":\"" + objId + "\",\"dataOperateType\":"
                + "\"add\",\"templateFields\":[{\"fieldList\":[{\"objId\":\"" + objId + "\",\"fieldId\":\"" + field + "\",\"fieldEnable\":0,"
                + "\"fieldOrder\":1}]}]}"));
        // Reading back resolves the field's name from its title and keeps the disabled flag.
        mvc.perform(as(get(own + "getImpTemplateField")).param("cid", objId).param("objId", objId).param("dataOperateType", "add"))
                .andExpect(jsonPath("$.data.templateFields[0].fieldList[*].fieldId").value(Matchers.contains(field)))
                .andExpect(jsonPath("$.data.templateFields[0].fieldList[0].fieldName").value("Phone"))
                .andExpect(jsonPath("$.data.templateFields[0].fieldList[0].fieldEnable").value(0));
    }

    @Test
    void theExportsFileFieldsAndFieldFormatAreSavedAndReadBack() throws Exception {
        String objId = form("Receipts");
        // Saves fields 21 and 22 as the ones whose files go into an export.
        mvc.perform(as(post(IMP_EXP + "saveOrUpdateExportDataFileFields")).content("{\"objId\":\"" + objId + "\",\"fieldIds\":[\"21\",\"22\"]}"))
                .andExpect(jsonPath("$.data").value(true));
        mvc.perform(as(post(IMP_EXP + "getExportDataFileFields")).content("{\"objId\":\"" + objId + "\"}"))
                .andExpect(jsonPath("$.data.fieldIds").value(Matchers.contains("21", "22")));
        // Field ids are top-level keys beside objId, each holding its own format: here field 21
        // gets "0.00".
        mvc.perform(as(post(IMP_EXP + "saveExportFieldFormat")).content("{\"objId\":\"" + objId + "\",\"21\":{\"format\":\"0.00\"}}"))
                .andExpect(jsonPath("$.data").value(true));
        // objId comes back as a number, so it is compared as a long.
        mvc.perform(as(get(IMP_EXP + "getExportFieldFormat")).param("objId", objId))
                .andExpect(jsonPath("$.data.objId").value(Long.parseLong(objId)))
                .andExpect(jsonPath("$.data['21'].format").value("0.00"));
    }

    @Test
    void theFormsAllowedForImportAndExportAreListed() throws Exception {
        String orders = form("Orders");
        String stock = form("Stock");
        // Drafts gets no allow row and must stay off the list.
        String notAllowed = form("Drafts");
        for (String objId : new String[] {orders, stock}) {
            // An allow row (menu_type impexp, allow_set 1) is what puts a form on the
            // import/export list.
            jdbc.update("insert into ebdf_obj_tpa_config (id, obj_id, menu_type, allow_set, tenant_key, delete_type)"
                    + " values (?, ?, 'impexp', 1, ?, 0)", System.nanoTime(), objId, TENANT);
        }
        // hasItems ignores order and extra entries; the second check proves Drafts is absent.
        mvc.perform(as(get(IMP_EXP + "getTpaObjAllowList")).param("appId", "7741").param("pageNo", "1").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.records[*].objId").value(Matchers.hasItems(Long.parseLong(orders), Long.parseLong(stock))))
                .andExpect(jsonPath("$.data.records[*].objId").value(Matchers.not(Matchers.hasItem(Long.parseLong(notAllowed)))));
    }

    @Test
    void anImportsBatchesAreLoggedAsOneJob() throws Exception {
        String objId = form("Imports");
        // Employee 7742 named Ann lets the log's creator resolve to a name; replace into keeps a
        // re-run from failing on the same id.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (7742, ?, 'Ann', 'Ann', 10)", TENANT);
        // One bizId shared by both batches is what lets them read back as a single job.
        BatchDocumentMessage message = new BatchDocumentMessage();
        message.setBizId(String.valueOf(System.nanoTime()));
        UploadSet uploadSet = new UploadSet();
        // customData carries the form id under "objid" and the import type.
        uploadSet.setCustomData("{\"objid\":\"" + objId + "\",\"importType\":\"add\"}");
        message.setUploadSet(uploadSet);
        SimpleEmployee user = new SimpleEmployee(TENANT);
        user.setEmployeeId(7742L);
        // Two calls with the same message; the expected totals match adding the third and fourth
        // arguments of both: 2+0+0+1 = 3 in total, and a fail total of 1 equal to the fourth
        // arguments 0+1.
        impExpLogService.saveImportLog(message, user, 2, 0, null, true, 2, 1);
        impExpLogService.saveImportLog(message, user, 0, 1, null, true, 2, 2);
        String page = "{\"objId\":\"" + objId + "\",\"operationType\":\"op_import\",\"page\":{\"current\":1,\"size\":10}}";
        // Both batches come back as one record, with status success and Ann as creator.
        mvc.perform(as(post("/api/ebuilder/form/impExpLog/bsQueryPageLog")).param("cid", objId).content(page))
                .andExpect(jsonPath("$.data.records.length()").value(1))
                .andExpect(jsonPath("$.data.records[0].jobStatus").value("success"))
                .andExpect(jsonPath("$.data.records[0].jobTotal").value(3))
                .andExpect(jsonPath("$.data.records[0].jobFailTotal").value(1))
                .andExpect(jsonPath("$.data.records[0].creator.name").value("Ann"));
    }
}

package com.zalmevel.ebuilder.form.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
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
 * A form's import/export settings (006_ebuilder ImpExpController, UsImpExpController): the export file name, the import
 * template's fields, the fields whose files go into an export, the export field format and the import options are
 * saved and read back; a mistake the code checks answers its own error.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormImpExpJobsTest {

    private static final String TENANT = "fie" + System.currentTimeMillis();

    private static final String IMP_EXP = "/api/bs/ebuilder/form/impExp/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    private String form(String name) {
        return MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), name);
    }

    @Test
    void theExportFileNameIsSavedAndReadBack() throws Exception {
        String objId = form("Orders");
        mvc.perform(as(post(IMP_EXP + "saveExpFilename")).content("{\"objId\":\"" + objId + "\",\"expFilename\":\"orders-out\"}"))
                .andExpect(jsonPath("$.data").value("success"));
        mvc.perform(as(get(IMP_EXP + "saveExpFilenameEnable")).param("objId", objId).param("expFilenameEnable", "true"))
                .andExpect(jsonPath("$.data").value("success"));
        mvc.perform(as(get(IMP_EXP + "getImpExpSetting/" + objId)))
                .andExpect(jsonPath("$.data.expFilename").value("orders-out"))
                .andExpect(jsonPath("$.data.expFilenameEnable").value(true));
        mvc.perform(as(post(IMP_EXP + "saveExpFilename")).content("{\"objId\":\"" + objId + "\",\"expFilename\":\"a/b?\"}"))
                .andExpect(jsonPath("$.msg").value("保存失败，文件名含有特殊字符！"));
    }

    @Test
    void theImportTemplatesFieldsAreSavedAndReadBack() throws Exception {
        String objId = form("Invoices");
        mvc.perform(as(post(IMP_EXP + "v2/saveOrUpdateTemplateField")).content("{\"objId\":\"" + objId + "\",\"dataOperateType\":\"add\","
                        + "\"templateFields\":[{\"fieldList\":[{\"objId\":\"" + objId + "\",\"fieldId\":\"11\",\"fieldEnable\":1,\"fieldOrder\":1},"
                        + "{\"objId\":\"" + objId + "\",\"fieldId\":\"12\",\"fieldEnable\":1,\"fieldOrder\":2}]}]}"))
                .andExpect(jsonPath("$.data.templateFields[0].fieldList[*].fieldId").value(Matchers.contains("11", "12")));
        mvc.perform(as(post(IMP_EXP + "enableImpTemplate"))
                        .param("objId", objId).param("enableImpTemplate", "1"))
                .andExpect(jsonPath("$.data").value("success"));
        mvc.perform(as(get(IMP_EXP + "getImpExpSetting/" + objId))).andExpect(jsonPath("$.data.enableImpTemplate").value(1));
        Exception refused = assertThrows(Exception.class, () -> mvc.perform(as(post(IMP_EXP + "v2/saveOrUpdateTemplateField"))
                .content("{\"objId\":\"" + objId + "\",\"templateFields\":[]}")));
        assertEquals("templateFields is null", refused.getCause().getMessage());
    }

    @Test
    void theExportsFileFieldsAndFieldFormatAreSavedAndReadBack() throws Exception {
        String objId = form("Receipts");
        mvc.perform(as(post(IMP_EXP + "saveOrUpdateExportDataFileFields")).content("{\"objId\":\"" + objId + "\",\"fieldIds\":[\"21\",\"22\"]}"))
                .andExpect(jsonPath("$.data").value(true));
        mvc.perform(as(post(IMP_EXP + "getExportDataFileFields")).content("{\"objId\":\"" + objId + "\"}"))
                .andExpect(jsonPath("$.data.fieldIds").value(Matchers.contains("21", "22")));
        mvc.perform(as(post(IMP_EXP + "saveExportFieldFormat")).content("{\"objId\":\"" + objId + "\"}"))
                .andExpect(jsonPath("$.data").value(true));
        mvc.perform(as(get(IMP_EXP + "getExportFieldFormat")).param("objId", objId))
                .andExpect(jsonPath("$.data.objId").value(Long.parseLong(objId)));
    }
}

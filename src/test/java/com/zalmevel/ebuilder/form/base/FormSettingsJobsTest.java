/*
 * Saves and reads back form settings through MockMvc: the watermark, the comment setting and a
 * button's custom tip, for forms made by MadeForms in app 7711 under a per-run tenant. A refused
 * save surfaces as an exception rethrown by MockMvc whose root cause carries the route's message;
 * the SQL check instead answers in the body. The tip is saved through CustomTipsService, and only
 * its read and its SQL check go through routes.
 */
package com.zalmevel.ebuilder.form.base;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.sdk.tips.service.CustomTipsService;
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
 * The settings of a form in the form service: its watermark, its comment setting and the custom tips of
 * its buttons are saved and read back; each route's own check answers a harmless mistake.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormSettingsJobsTest {

    /**
     * Built once per class load, so each run works under its own tenant.
     */
    private static final String TENANT = "fsj" + System.currentTimeMillis();

    /**
     * No trailing slash: each route path below starts with its own slash.
     */
    private static final String FORM = "/api/bs/ebuilder/form";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Used to save a tip directly.
     */
    @Autowired
    private CustomTipsService customTipsService;

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /** A form as making it leaves one: its form in the form engine, its row in ebdf_obj. */
    private String form(long objId, String name) {
        // The caller picks the form id; app 7711 is the same for all forms here.
        return MadeForms.make(formUtil, jdbc, TENANT, 7711, objId, name);
    }

    @Test
    void aFormsWatermarkIsSavedAndReadBack() throws Exception {
        String objId = form(System.nanoTime(), "Contracts");
        // The POST save answers the form id it saved for.
        mvc.perform(as(post(FORM + "/watermark/saveOrUpdate")).content("{\"objId\":\"" + objId
                        + "\",\"enableWaterMark\":1,\"waterMarkType\":\"text\",\"contentType\":\"custom\",\"targetType\":\"form\",\"txtContent\":\"Secret\"}"))
                .andExpect(jsonPath("$.data.objId").value(objId));
        // A second save through the GET route replaces the text: the read below shows Internal,
        // not Secret.
        mvc.perform(as(get(FORM + "/watermark/saveOrUpdateWaterMark")).param("objId", objId).param("targetType", "form")
                .param("waterMarkType", "text").param("txtContent", "Internal"));
        mvc.perform(as(get(FORM + "/watermark/getWaterMarkV2")).param("objId", objId))
                .andExpect(jsonPath("$.data.txtContent").value("Internal"))
                .andExpect(jsonPath("$.data.waterMarkType").value("text"));
        // Without objId the handler throws; MockMvc rethrows it, and the root cause holds the
        // message.
        assertThatThrownBy(() -> mvc.perform(as(get(FORM + "/watermark/saveOrUpdateWaterMark")).param("txtContent", "x")))
                .hasRootCauseMessage("objId is null");
    }

    @Test
    void aFormsCommentSettingIsSavedAndReadBack() throws Exception {
        String objId = form(System.nanoTime(), "Tickets");
        // The answer is not checked; the read below proves the save.
        mvc.perform(as(post(FORM + "/comment/saveOrUpdateCommentSetting"))
                .content("{\"objId\":\"" + objId + "\",\"enableComment\":1,\"atType\":1,\"width\":\"40%\"}"));
        // displayCondition was never sent, yet reads back as 1440px.
        mvc.perform(as(get(FORM + "/comment/getCommentSetting/" + objId)))
                .andExpect(jsonPath("$.data.enableComment").value(1))
                .andExpect(jsonPath("$.data.atType").value(1))
                .andExpect(jsonPath("$.data.width").value("40%"))
                .andExpect(jsonPath("$.data.displayCondition").value("1440px"));
        // Form 1 does not exist under this tenant, so the save is refused with "obj isempty".
        assertThatThrownBy(() -> mvc.perform(as(post(FORM + "/comment/saveOrUpdateCommentSetting")).content("{\"objId\":\"1\"}")))
                .hasRootCauseMessage("obj isempty");
    }

    @Test
    void aCommentSettingSavedWithoutRemindsTakesRemindsOnTheNextSave() throws Exception {
        String objId = form(System.nanoTime(), "Requests");
        // First save with no reminds at all.
        mvc.perform(as(post(FORM + "/comment/saveOrUpdateCommentSetting")).content("{\"objId\":\"" + objId + "\",\"atType\":1}"));
        // The second save sends only reminds, and the read below shows they were taken.
        mvc.perform(as(post(FORM + "/comment/saveOrUpdateCommentSetting"))
                .content("{\"objId\":\"" + objId + "\",\"commentReminds\":[{\"remindEvent\":1,\"remindAllSharer\":1}]}"));
        mvc.perform(as(get(FORM + "/comment/getCommentSetting/" + objId)))
                .andExpect(jsonPath("$.data.commentReminds[*].remindAllSharer").value(Matchers.hasItem(1)));
    }

    /** The controller has no save route: a button's tip is saved by the button save, through this service. */
    @Test
    void aButtonsCustomTipIsReadBackAndItsSqlChecked() throws Exception {
        // The tip targets a nanoTime id and keeps $tenantKey$ as a placeholder in its SQL.
        CustomTips tips = new CustomTips();
        long buttonId = System.nanoTime();
        tips.setTargetId(buttonId);
        tips.setTenantKey(TENANT);
        tips.setTipsEnable(true);
        tips.setTipsSql("select count(1) from ebdf_obj where tenant_key=$tenantKey$");
        customTipsService.save(tips);
        // The SQL reads back with a "base64:" prefix, not as the text saved.
        mvc.perform(as(get(FORM + "/custometips/getTipsBytargetId")).param("targetId", String.valueOf(buttonId)))
                .andExpect(jsonPath("$.data.tipsEnable").value(true))
                .andExpect(jsonPath("$.data.tipsSql").value(Matchers.startsWith("base64:")));
        // A select passes: isCheckSave is the string "false" and no error member is present.
        mvc.perform(as(post(FORM + "/custometips/checkTipsSql")).content("{\"tipsSql\":\"select count(1) from ebdf_obj where tenant_key=$tenantKey$\"}"))
                .andExpect(jsonPath("$.data.isCheckSave").value("false"))
                .andExpect(jsonPath("$.data.error").doesNotExist());
        // A delete is refused in the body: status false and the query-only message.
        mvc.perform(as(post(FORM + "/custometips/checkTipsSql")).content("{\"tipsSql\":\"delete from ebdf_obj where tenant_key=$tenantKey$\"}"))
                .andExpect(jsonPath("$.status").value(false))
                .andExpect(jsonPath("$.msg").value("仅允许查询sql！"));
    }
}

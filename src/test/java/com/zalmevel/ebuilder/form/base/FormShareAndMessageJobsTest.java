/*
 * Drives the form service's HTTP endpoints through MockMvc for three per-form settings: a row's
 * do-not-disturb status, batch settings that are applied in the background, and a form's external
 * share configuration. Every request goes through as(), which adds this run's tenant and user
 * headers and a JSON content type, so each test's rows stay inside one tenant. Forms come from
 * MadeForms.make with app id 7731 and a nanoTime object id. Each test saves a setting, reads it
 * back through the matching getter, and then checks the exact error answered for one malformed
 * request.
 */
package com.zalmevel.ebuilder.form.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * A form's do-not-disturb message setting, its batch settings and its external share setting
 * (NotDisturbMessageController, BatchSettingController, ExternalShareConfigController): each is saved and read back, and a
 * mistake the code checks answers its own error. The form is made as FormDesignJobsTest makes it.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormShareAndMessageJobsTest {

    /**
     * The clock suffix gives each run its own tenant key, so rows left in the same database by
     * earlier runs don't show up in this run's reads.
     */
    private static final String TENANT = "fsm" + System.currentTimeMillis();

    /**
     * Common prefix of every endpoint path; each test appends the controller's own sub-path.
     */
    private static final String FORM = "/api/bs/ebuilder/form/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Every call in this class passes through here, so the tenant and user headers and the JSON
     * content type are set in one place rather than on each request.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /** A form as making it leaves one: its form in the form engine, its row in ebdf_obj. */
    private String form(String name) {
        // System.nanoTime is used as the object id, so two forms made in one test get different
        // ids.
        return MadeForms.make(formUtil, jdbc, TENANT, 7731, System.nanoTime(), name);
    }

    @Test
    void aRowsDoNotDisturbSettingIsSavedAndReadBack() throws Exception {
        String message = FORM + "disturb/message/";
        // Status 1 and then 0 are saved for the same formId and dataId, so reading back 0 shows
        // that the second save replaced the first.
        mvc.perform(as(post(message + "setDisturbMessage")).content("{\"formId\":\"31\",\"formDataId\":\"32\",\"dataId\":\"33\",\"status\":1}"))
                .andExpect(jsonPath("$.data.result").value(true));
        mvc.perform(as(post(message + "setDisturbMessage")).content("{\"formId\":\"31\",\"formDataId\":\"32\",\"dataId\":\"33\",\"status\":0}"))
                .andExpect(jsonPath("$.data.result").value(true));
        // The read sends only formId and dataId, 31 and 33. The formDataId used in the saves is
        // not part of this lookup.
        mvc.perform(as(get(message + "getDisturbMessage")).param("formId", "31").param("dataId", "33"))
                .andExpect(jsonPath("$.data.disturbStatus").value(0));
        // With a non-numeric formId, the failure comes back inside data as result false. errorMsg
        // holds the NumberFormatException text for the string Orders.
        mvc.perform(as(post(message + "setDisturbMessage")).content("{\"formId\":\"Orders\",\"formDataId\":\"32\",\"dataId\":\"34\",\"status\":1}"))
                .andExpect(jsonPath("$.data.result").value(false))
                .andExpect(jsonPath("$.data.errorMsg").value("For input string: \"Orders\""));
    }

    @Test
    void aBatchSettingReachesTheForm() throws Exception {
        String objId = form("Orders");
        mvc.perform(as(post(FORM + "batchSetting/save")).content("{\"objIds\":[\"" + objId + "\"],\"appId\":\"7731\","
                        + "\"batchBase\":{\"showName\":\"Sales orders\"},\"batchImpExp\":{}}"))
                .andExpect(jsonPath("$.data.progressKey").isNotEmpty());
        String showName = null;
        // The save only returns a progressKey and applies the settings later. The loop therefore
        // polls the form's info up to 50 times, 200 ms apart, for about 10 seconds in all, and
        // stops as soon as showName matches.
        for (int i = 0; i < 50 && !"Sales orders".equals(showName); i++) {
            Thread.sleep(200);
            // data.showName holds the name given by MadeForms until the batch job writes the new
            // one.
            showName = JsonPath.read(mvc.perform(as(get(FORM + "obj/getInfoById/" + objId))).andReturn().getResponse()
                    .getContentAsString(), "$.data.showName");
        }
        // If the polling runs out, this fails and reports the last value seen.
        assertEquals("Sales orders", showName);
        // appId is placed inside batchBase as a non-number. The top-level msg names both the
        // section and the field that failed to parse.
        mvc.perform(as(post(FORM + "batchSetting/save")).content("{\"objIds\":[\"" + objId + "\"],\"batchBase\":{\"appId\":\"x\"}}"))
                .andExpect(jsonPath("$.msg").value("batchBase:parseLong error, field : appId"));
    }

    @Test
    void aFormsExternalShareSettingIsSavedAndReadBack() throws Exception {
        String objId = form("Invoices");
        String share = FORM + "externalShare/";
        String answer = mvc.perform(as(get(share + "getExternalColConfig")).param("objId", objId).param("isEbridgeOpened", "0"))
                .andReturn().getResponse().getContentAsString();
        // A freshly made form already carries its share entries. The filter keeps those with
        // shareType 1, and the first id found is the one used from here on.
        List<String> privateShares = JsonPath.read(answer, "$.data.externalShareList[?(@.shareType == 1)].id");
        String privateShare = privateShares.get(0);
        // A single request both links the base config to that share and turns the share on with a
        // four-digit password.
        mvc.perform(as(post(share + "saveOrUpdateExternalColConfig")).content("{\"externalColBaseConfig\":{\"objId\":\"" + objId
                        + "\",\"unifiedExternalSharing\":1,\"frontUserValid\":1,\"externalShareId\":\"" + privateShare + "\"},"
                        + "\"externalShare\":{\"id\":\"" + privateShare + "\",\"enableExternalShare\":true,\"privatePassword\":\"4321\"}}"))
                .andExpect(jsonPath("$.status").value(true));
        // The read-back checks both halves of the save: the base config's externalShareId, and the
        // share's password and enabled flag.
        mvc.perform(as(get(share + "getExternalColConfig")).param("objId", objId).param("isEbridgeOpened", "0"))
                .andExpect(jsonPath("$.data.externalColBaseConfig.externalShareId").value(privateShare))
                .andExpect(jsonPath("$.data.externalShareList[?(@.shareType == 1)].privatePassword").value("4321"))
                .andExpect(jsonPath("$.data.externalShareList[?(@.shareType == 1)].enableExternalShare").value(true));
        // This sends the same share again, with no externalColBaseConfig and a five-digit
        // password. The answer is status false with the service's parameter-error message as msg.
        mvc.perform(as(post(share + "saveOrUpdateExternalColConfig")).content("{\"externalShare\":{\"id\":\"" + privateShare
                        + "\",\"enableExternalShare\":true,\"privatePassword\":\"12345\"}}"))
                .andExpect(jsonPath("$.status").value(false))
                .andExpect(jsonPath("$.msg").value("参数错误！"));
    }

    @Test
    void aFormsExternalShareSettingSavedWithoutItsShareKeepsTheLinkedShareOn() throws Exception {
        String objId = form("Receipts");
        String share = FORM + "externalShare/";
        String answer = mvc.perform(as(get(share + "getExternalColConfig")).param("objId", objId).param("isEbridgeOpened", "0"))
                .andReturn().getResponse().getContentAsString();
        List<String> privateShares = JsonPath.read(answer, "$.data.externalShareList[?(@.shareType == 1)].id");
        String privateShare = privateShares.get(0);
        mvc.perform(as(post(share + "saveOrUpdateExternalColConfig")).content("{\"externalColBaseConfig\":{\"objId\":\"" + objId
                        + "\",\"frontUserValid\":1,\"externalShareId\":\"" + privateShare + "\"},"
                        + "\"externalShare\":{\"id\":\"" + privateShare + "\",\"enableExternalShare\":true}}"))
                .andExpect(jsonPath("$.status").value(true));
        // This second save sends only the base config, with frontUserValid 0 and neither
        // externalShare nor externalShareId. The read-back shows that the earlier link and the
        // share's enabled flag both survive it.
        mvc.perform(as(post(share + "saveOrUpdateExternalColConfig")).content("{\"externalColBaseConfig\":{\"objId\":\"" + objId
                        + "\",\"frontUserValid\":0}}"))
                .andExpect(jsonPath("$.status").value(true));
        mvc.perform(as(get(share + "getExternalColConfig")).param("objId", objId).param("isEbridgeOpened", "0"))
                .andExpect(jsonPath("$.data.externalColBaseConfig.externalShareId").value(privateShare))
                .andExpect(jsonPath("$.data.externalShareList[?(@.shareType == 1)].enableExternalShare").value(true));
    }
}

package com.zalmevel.ebuilder.form.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.engine.FormEngineStore;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.framework.context.WeaverSpringContext;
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
 * Sharing a row outside (ExternalShareController, ExternalSharePapiController): a row's share links are
 * made on first request, and a link opened by its id names the shared row; an unknown link is refused; a link opens the
 * files of its row without sign-in (PapiFileRightProcess), no other file.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormExternalShareJobsTest {

    /**
     * Static and stamped with the clock, so every test of one run writes under the same tenant key
     * and a new run gets a new one.
     */
    private static final String TENANT = "fxs" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Adds the tenant header, user id 1 and a JSON content type to a request; callers pass the
     * builder in and chain perform on the result.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    private static final String SHARE = "/api/ebuilder/form/externalShare/";

    /** A row saved in a new form, and the answer listing its share links. */
    private String[] rowAndLinks() throws Exception {
        // System.nanoTime gives each call a distinct id, so repeated calls within a run make
        // separate forms.
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7761, System.nanoTime(), "Orders");
        // addData answers with the new row's id at $.data.id, which is read back as a string.
        String row = JsonPath.read(mvc.perform(as(post("/api/ebuilder/form/data/addData")).param("cid", objId)
                .content("{\"obj_id\":\"" + objId + "\",\"name\":\"first order\"}")).andReturn().getResponse().getContentAsString(), "$.data.id");
        // The answer is kept as raw JSON so callers can pick links by JSONPath, such as all ids or
        // only the private ones.
        String answer = mvc.perform(as(get(SHARE + "getAllExternalShare")).param("cid", objId).param("objId", objId)
                .param("dataId", row)).andReturn().getResponse().getContentAsString();
        // The order objId, row, answer is what callers index as made[0], made[1], made[2].
        return new String[] {objId, row, answer};
    }

    @Test
    void aSharedLinkOpensTheSharedRow() throws Exception {
        String[] made = rowAndLinks();
        String objId = made[0];
        String row = made[1];
        List<String> links = JsonPath.read(made[2], "$.data[*].id");
        String link = links.get(0);
        // A second identical request must give the same list of ids, so links are made on the
        // first request and reused after it, not made again.
        assertEquals(links, JsonPath.read(mvc.perform(as(get(SHARE + "getAllExternalShare")).param("cid", objId)
                .param("objId", objId).param("dataId", row)).andReturn().getResponse().getContentAsString(), "$.data[*].id"));
        // The public route takes the tenant as a tenantKey parameter; the answer must name this
        // row and form and give the row's name field as dataName.
        mvc.perform(as(get("/papi/ebuilder/form/externalShare/getExternalShare")).param("id", link).param("tenantKey", TENANT))
                .andExpect(jsonPath("$.data.info.dataId").value(row))
                .andExpect(jsonPath("$.data.info.objId").value(objId))
                .andExpect(jsonPath("$.data.dataName").value("first order"));
        // The share id "1" names no link made here, so the check is refused with a message at
        // $.msg and no data code.
        mvc.perform(as(post("/papi/ebuilder/form/externalShare/checkExternalShareRight"))
                        .content("{\"externalShareId\":\"1\",\"terminalType\":\"PC\"}"))
                .andExpect(jsonPath("$.msg").value("参数错误！"));
    }

    /** A row and its private link, given the password pw12: {objId, row, link}. */
    private String[] passwordLink() throws Exception {
        String[] made = rowAndLinks();
        // The filter keeps only links with shareType 1; get(0) throws if the answer holds none.
        List<String> privateLinks = JsonPath.read(made[2], "$.data[?(@.shareType == 1)].id");
        String link = privateLinks.get(0);
        // The update answer echoes the stored password, which confirms it was saved before the
        // link is used.
        mvc.perform(as(post(SHARE + "updateExternalShare")).param("cid", made[0])
                        .content("{\"id\":\"" + link + "\",\"enableExternalShare\":true,\"privatePassword\":\"pw12\"}"))
                .andExpect(jsonPath("$.data.privatePassword").value("pw12"));
        return new String[] {made[0], made[1], link};
    }

    @Test
    void aPrivateLinkOpensOnlyWithItsPassword() throws Exception {
        String link = passwordLink()[2];
        String check = "/papi/ebuilder/form/externalShare/checkExternalShareRight";
        // The right password gives code success and a non-empty authId, which the file-right test
        // passes on.
        mvc.perform(as(post(check)).content("{\"externalShareId\":\"" + link + "\",\"terminalType\":\"PC\",\"privatePassword\":\"pw12\"}"))
                .andExpect(jsonPath("$.data.code").value("success"))
                .andExpect(jsonPath("$.data.authId").isNotEmpty());
        // Any other password gives passwordVerifyFailed.
        mvc.perform(as(post(check)).content("{\"externalShareId\":\"" + link + "\",\"terminalType\":\"PC\",\"privatePassword\":\"bad\"}"))
                .andExpect(jsonPath("$.data.code").value("passwordVerifyFailed"));
    }

    @Test
    void aPasswordLinkOpenedByItsIdDoesNotNameTheRow() throws Exception {
        String[] made = passwordLink();
        // Sent without as(), so there are no tenant or user headers; the link still names its
        // row's dataId but gives no dataName.
        mvc.perform(get("/papi/ebuilder/form/externalShare/getExternalShare").param("id", made[2]).param("tenantKey", TENANT))
                .andExpect(jsonPath("$.data.info.dataId").value(made[1]))
                .andExpect(jsonPath("$.data.dataName").doesNotExist());
    }

    @Test
    void aShareOpensOnlyTheFilesOfItsRow() throws Exception {
        String[] made = passwordLink();
        // authId comes from a successful password check and is sent inside customParam below.
        String authId = JsonPath.read(mvc.perform(as(post("/papi/ebuilder/form/externalShare/checkExternalShareRight")).content("{\"externalShareId\":\""
                + made[2] + "\",\"terminalType\":\"PC\",\"privatePassword\":\"pw12\"}")).andReturn().getResponse().getContentAsString(), "$.data.authId");
        // An in-memory row with one detail whose field holds the single file option 4711.
        FormField field = new FormField();
        field.setId(System.nanoTime());
        FormDataOption file = new FormDataOption();
        file.setOptionId("4711");
        FormDataDetail detail = new FormDataDetail();
        detail.setFormField(field);
        detail.setDataOptions(List.of(file));
        FormData data = new FormData();
        data.setId(System.nanoTime());
        data.setDataDetails(List.of(detail));
        // the file right chain takes its links from the static bean holder: the row goes to the store of the holder's context
        WeaverSpringContext.getBean(FormEngineStore.class).put(data);
        // Points the saved ebdf_data row at the in-memory row's id through form_data_id, so the
        // right check on that row id reaches the row put in the store.
        jdbc.update("update ebdf_data set form_data_id = ? where id = ?", data.getId(), Long.valueOf(made[1]));
        // Built with escaped quotes so the body carries customParam as a JSON string that itself
        // holds JSON: the flag isExtShare, the field, the link id and authId.
        String customParam = "{\\\"isExtShare\\\":\\\"true\\\",\\\"fieldId\\\":\\\"" + field.getId() + "\\\",\\\"externalShareId\\\":\\\"" + made[2]
                + "\\\",\\\"authId\\\":\\\"" + authId + "\\\"}";
        // 4711 is the file the row holds and 4712 is not, so download must be true for 4711 and
        // false for 4712.
        for (String fileId : new String[] {"4711", "4712"}) {
            // The body is a JSON array: the file id, the row id, -999999 and an object holding
            // customParam.
            mvc.perform(as(post("/api/ebuilder/form/engine/ebuilderform_PermissionExternal/checkFileRight")).param("cid", made[0])
                            .content("[" + fileId + "," + made[1] + ",-999999,{\"customParam\":\"" + customParam + "\"}]"))
                    .andExpect(jsonPath("$.data.download").value(fileId.equals("4711")));
        }
    }
}

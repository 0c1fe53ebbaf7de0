/*
 * Integration tests that drive the form-distribution endpoints through MockMvc against the running
 * Spring Boot application, with JdbcTemplate used to seed rows and check stored results in the
 * database. Requests built with as() carry the per-run TENANT and user 1, so rows made by form()
 * belong only to that run. The row-collecting tests instead share the literal tenant "fdist" and
 * the kept form ROWS_FORM, and rowsLink() gives each of them a fresh link. Each test reads ids out
 * of earlier JSON answers and feeds them into later calls, so the steps inside a test must run in
 * the order written.
 */
package com.zalmevel.ebuilder.form.base;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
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
 * A form's distribution links (DistributeController, DistributefsController, DataDistributeController): a
 * form's links (its default one made on first read), their writers and channels, and the rows saved through a link, with
 * the writer's address in the link's address field; a text message sent only with the right image code; a physical form's system columns (SyncHistoryController); the names
 * an ESB action of a button is made with (EsbController).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormDistributeJobsTest {

    /**
     * The millisecond suffix makes a new tenant on each run, so lists such as the channel list
     * hold only what this run added; the exact-list assertions rely on that.
     */
    private static final String TENANT = "fdis" + System.currentTimeMillis();

    /**
     * Shared prefix of the link and channel endpoints; the names of the endpoints are appended to
     * it.
     */
    private static final String LINKS = "/api/bs/ebuilder/form/distribute/";

    /** A form kept between runs: saving a row gives a form its data-permission table once. */
    private static final String ROWS_FORM = "7401";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Stamps the tenant and user headers and the JSON content type; without the content type,
     * Spring would not read the posted bodies as JSON.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /**
     * The id serves as both the row id and the form_id. Because of insert ignore, a second call
     * with the same id keeps the first row and adds nothing.
     */
    private String form(String id) {
        jdbc.update("insert ignore into ebdf_obj (id, app_id, name, obj_name, tenant_key, form_id, table_type, delete_type)"
                + " values (?, 74, 'Orders', 'Orders', ?, ?, 'normal', 0)", id, TENANT, id);
        return id;
    }

    /** The link of ROWS_FORM (tenant fdist) that collects rows. */
    private String rowsLink() throws Exception {
        return rowsLink("");
    }

    /** The same, with more link members (JSON members, each led by a comma). */
    private String rowsLink(String more) throws Exception {
        // This insert uses the fixed tenant fdist rather than TENANT, and insert ignore lets it
        // run on every call while only the first insert ever lands; rows saved to this form pile
        // up across runs.
        jdbc.update("insert ignore into ebdf_obj (id, app_id, name, obj_name, tenant_key, form_id, table_type, delete_type)"
                + " values (" + ROWS_FORM + ", 74, 'Orders', 'Orders', 'fdist', " + ROWS_FORM + ", 'normal', 0)");
        // The extra members are spliced in just before the closing brace, so more must start with
        // a comma, for example ",\"mobileReq\":\"1\"".
        MockHttpServletRequestBuilder addLink = post(LINKS + "addDistribute").header("x-tenant-key", "fdist").header("x-user-id", "1")
                .contentType(MediaType.APPLICATION_JSON).content("{\"objId\":\"" + ROWS_FORM + "\",\"collectStatus\":\"open\"" + more + "}");
        return JsonPath.read(mvc.perform(addLink).andReturn().getResponse().getContentAsString(), "$.data.id");
    }

    /**
     * toString() turns the value at path into text, whether JsonPath read a string or a number.
     */
    private String answer(MockHttpServletRequestBuilder request, String path) throws Exception {
        return JsonPath.read(mvc.perform(as(request)).andReturn().getResponse().getContentAsString(), path).toString();
    }

    @Test
    void aFormsLinksAreMadeChangedAndGivenWriters() throws Exception {
        // A nanosecond id gives the test its own form, so that form starts with no links.
        String objId = form(String.valueOf(System.nanoTime()));
        // Reading the links of a form that has none yields exactly one link, marked isDefault "1"
        // and named after the form's name, Orders.
        mvc.perform(as(get(LINKS + "getDistributes")).param("objId", objId))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].isDefault").value("1"))
                .andExpect(jsonPath("$.data[0].shareName").value("Orders"));
        String id = answer(post(LINKS + "addDistribute").content("{\"objId\":\"" + objId + "\",\"shareName\":\"Fair\"}"), "$.data.id");
        mvc.perform(as(post(LINKS + "updateDistribute")).content("{\"id\":\"" + id + "\",\"shareName\":\"Spring fair\"}"))
                .andExpect(jsonPath("$.data").value("更新成功！"));
        // The fs endpoint takes cid as well as objId and answers a single link here, while the bs
        // list already holds two.
        mvc.perform(as(get("/api/ebuilder/form/fs/distribute/getDistributes")).param("objId", objId).param("cid", objId))
                .andExpect(jsonPath("$.data.length()").value(1));
        // The write scope is set to external with two external employees. The answer's shortUrl
        // ends with the link id followed by inviter=1, the same value sent in the x-user-id
        // header.
        mvc.perform(as(post(LINKS + "saveWriteScope")).content("{\"distributeId\":\"" + id + "\",\"writeScope\":\"external\","
                        + "\"externalEmployees\":[{\"distributeId\":\"" + id + "\",\"externalEmployeeId\":\"501\",\"name\":\"Ann\"},"
                        + "{\"distributeId\":\"" + id + "\",\"externalEmployeeId\":\"502\",\"name\":\"Bob\"}]}"))
                .andExpect(jsonPath("$.data.shortUrl").value(Matchers.endsWith(id + "?inviter=1")));
        mvc.perform(as(get(LINKS + "getWriteScope")).param("distributeId", id))
                .andExpect(jsonPath("$.data.writeScope").value("external"))
                .andExpect(jsonPath("$.data.externalEmployees[*].name").value(Matchers.contains("Ann", "Bob")));
        // Listed in order: the default link named Orders first, then the link just renamed.
        mvc.perform(as(get(LINKS + "getDistributes")).param("objId", objId))
                .andExpect(jsonPath("$.data[*].shareName").value(Matchers.contains("Orders", "Spring fair")));
        // The delete goes by GET and asserts nothing itself; the following list check confirms
        // that only the default link remains.
        mvc.perform(as(get(LINKS + "delete")).param("id", id));
        mvc.perform(as(get(LINKS + "getDistributes")).param("objId", objId)).andExpect(jsonPath("$.data.length()").value(1));
        // An add that carries a positive id (here 5) is refused and the reason comes back in msg,
        // so new links must come without an id.
        mvc.perform(as(post(LINKS + "addDistribute")).content("{\"id\":\"5\",\"objId\":\"" + objId + "\"}"))
                .andExpect(jsonPath("$.msg").value("id不能大于0！"));
    }

    @Test
    void channelsAreSavedSearchedAndDeleted() throws Exception {
        // The second channel is flagged isDefault "1", which is the one getDefaultSource answers
        // below.
        mvc.perform(as(post(LINKS + "batchAddOrUpdateSource")).content("[{\"sourceTitle\":\"Mail\"},{\"sourceTitle\":\"Poster\",\"isDefault\":\"1\"}]"))
                .andExpect(jsonPath("$.data").value("处理完成！"));
        // The search matches on part of the title: "Po" finds Poster but not Mail, and contains()
        // requires exactly that one item.
        mvc.perform(as(get(LINKS + "getSourceList")).param("sourceTitle", "Po"))
                .andExpect(jsonPath("$.data[*].sourceTitle").value(Matchers.contains("Poster")));
        String poster = answer(get(LINKS + "getDefaultSource"), "$.data.id");
        mvc.perform(as(get(LINKS + "deleteSource")).param("id", poster));
        // Only Mail remains; that holds only because the tenant is new to this run.
        mvc.perform(as(get(LINKS + "getSourceList"))).andExpect(jsonPath("$.data[*].sourceTitle").value(Matchers.contains("Mail")));
    }

    @Test
    void rowsSavedThroughALinkAreListedAndCountedWithoutTheDeletedOnes() throws Exception {
        String id = rowsLink();
        for (String name : new String[] {"first", "second"}) {
            // isExtDist plus distributeId tie each saved row to the link. The request skips as()
            // because the row form lives under tenant fdist.
            mvc.perform(post("/api/ebuilder/form/data/addData").param("cid", ROWS_FORM).header("x-tenant-key", "fdist")
                            .header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON)
                            .content("{\"obj_id\":\"" + ROWS_FORM + "\",\"name\":\"" + name + "\",\"isExtDist\":\"1\",\"distributeId\":\"" + id + "\"}"))
                    .andExpect(jsonPath("$.code").value(200));
        }
        // The count is 2 even though the shared form holds rows from earlier runs, because the
        // listing goes by link. Rows come newest first, so second precedes first.
        mvc.perform(post("/papi/ebuilder/form/distribute/getDatas").header("x-tenant-key", "fdist").header("x-user-id", "1")
                        .contentType(MediaType.APPLICATION_JSON).content("{\"distributeId\":\"" + id + "\",\"current\":1}"))
                .andExpect(jsonPath("$.data.count").value(2))
                .andExpect(jsonPath("$.data.datas[*].name").value(Matchers.contains("second", "first")));
        // Marks the row named first as deleted (delete_type 1) directly in the database, limited
        // to this link's rows through ebdf_data_distribute. The id is passed as a Long to match
        // the numeric column.
        jdbc.update("update ebdf_data set delete_type = 1 where id in (select data_id from ebdf_data_distribute where distribute_id = ?)"
                + " and name = 'first'", Long.valueOf(id));
        mvc.perform(post("/papi/ebuilder/form/distribute/getDatas").header("x-tenant-key", "fdist").header("x-user-id", "1")
                        .contentType(MediaType.APPLICATION_JSON).content("{\"distributeId\":\"" + id + "\",\"current\":1}"))
                .andExpect(jsonPath("$.data.count").value(1))
                .andExpect(jsonPath("$.data.datas[*].name").value(Matchers.contains("second")));
        // Without a distributeId, the info call is refused with its parameter message.
        mvc.perform(as(get("/papi/ebuilder/form/distribute/getDistributeInfo"))).andExpect(jsonPath("$.msg").value("参数错误！"));
        // The image-code call answers an imgKey and a dynamicKey; getImgCode then gives the
        // matching code, so the test can send both a wrong code and the right one.
        String image = mvc.perform(as(get("/papi/ebuilder/form/distribute/getCodeImg"))).andReturn().getResponse().getContentAsString();
        String imgKey = JsonPath.read(image, "$.data.imgKey");
        String dynamicKey = JsonPath.read(image, "$.data.dynamicKey");
        String code = answer(get(LINKS + "getImgCode").param("imgCode", imgKey).param("dynamicKey", dynamicKey), "$.data");
        // The code plus an extra "x" is refused first; the exact code then gets success.
        for (String[] codeAndAnswer : new String[][] {{code + "x", "图形校验码错误！"}, {code, "success"}}) {
            mvc.perform(as(post("/papi/ebuilder/form/distribute/sendSms")).content("{\"distributeId\":\"" + id + "\",\"imgKey\":\""
                            + imgKey + "\",\"dynamicKey\":\"" + dynamicKey + "\",\"imgCode\":\"" + codeAndAnswer[0]
                            + "\",\"tel\":\"13800000000\",\"type\":\"write\"}"))
                    .andExpect(jsonPath("$.msg").value(codeAndAnswer[1]));
        }
        // Link id 5 does not exist for this tenant, so the call answers the not-found message.
        mvc.perform(as(get("/papi/ebuilder/form/distribute/getDistributeInfo")).param("distributeId", "5"))
                .andExpect(jsonPath("$.msg").value("外部分发不存在！"));
    }

    @Test
    void aLinkThatAsksForAMobileCodeTakesNoNewRowWithoutOne() throws Exception {
        String id = rowsLink(",\"mobileReq\":\"1\"");
        // The link was made with mobileReq "1", and this edit carries no mobile code, so no row is
        // saved and msg holds the verification failure.
        mvc.perform(post("/api/ebuilder/form/data/addData").param("cid", ROWS_FORM).header("x-tenant-key", "fdist")
                        .header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"obj_id\":\"" + ROWS_FORM + "\",\"name\":\"third\",\"type\":\"edit\",\"isExtDist\":\"1\",\"distributeId\":\"" + id + "\"}"))
                .andExpect(jsonPath("$.msg").value("验证码验证不通过！"));
    }

    @Test
    void aLinksAddressFieldGetsTheWritersAddress() throws Exception {
        String id = rowsLink();
        // A nanosecond value serves as the id of a field no other run uses.
        String field = String.valueOf(System.nanoTime());
        // Sets the link's address field to that id; rows saved through the link should then store
        // the writer's remote address in it.
        mvc.perform(get(LINKS + "updateDistributeSecondConfig").header("x-tenant-key", "fdist").header("x-user-id", "1")
                .param("id", id).param("ipAddressUpdateFieldId", field)).andExpect(jsonPath("$.data").value("更新成功！"));
        for (String address : new String[] {"10.0.0.7", "10.0.0.8"}) {
            mvc.perform(post("/api/ebuilder/form/data/addData").param("cid", ROWS_FORM).header("x-tenant-key", "fdist")
                    .header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON).with(request -> {
                        request.setRemoteAddr(address);
                        return request;
                    }).content("{\"obj_id\":\"" + ROWS_FORM + "\",\"name\":\"" + address + "\",\"form_data_id\":\"" + field
                            + address.substring(7) + "\",\"isExtDist\":\"1\",\"distributeId\":\"" + id + "\"}"))
                    .andExpect(jsonPath("$.code").value(200));
        }
        // Sorting by form_data_id puts the rows ending in 7 before those ending in 8, which is the
        // order containsExactly expects.
        assertThat(jdbc.queryForList("select content from form_data_detail where field_id = ?"
                + " order by form_data_id", String.class, field)).containsExactly("10.0.0.7", "10.0.0.8");
    }

    @Test
    void aPhysicalFormsTableGetsItsSystemColumns() throws Exception {
        String objId = String.valueOf(System.nanoTime());
        // The physical table is named uf_t followed by the form id, which makes it unique to this
        // test.
        String table = "uf_t" + objId;
        // The table starts with only id, form_data_id and name, so the sync has system columns to
        // add.
        jdbc.execute("create table " + table + " (id bigint primary key, form_data_id bigint, name varchar(255))");
        jdbc.update("insert into ebdf_obj (id, app_id, name, obj_name, tenant_key, form_id, table_type, table_name, delete_type)"
                + " values (?, 74, 'Stock', 'Stock', ?, ?, 'physical', ?, 0)", objId, TENANT, objId, table);
        // The sync answers the names of the columns it added, which include creator, data_status
        // and eb_workflow_id.
        mvc.perform(as(get("/api/bs/ebuilder/form/synchistory/syncObjFieldWithoutData/obj/" + objId)))
                .andExpect(jsonPath("$.data").value(Matchers.hasItems("creator", "data_status", "eb_workflow_id")));
        // Checks the real table through information_schema, limited by database() to the current
        // schema.
        assertThat(jdbc.queryForList("select column_name from information_schema.columns"
                + " where table_schema = database() and table_name = ?", String.class, table)).contains("creator", "flow_status", "add_batch_id");
        // A second sync finds nothing missing and answers an empty list.
        mvc.perform(as(get("/api/bs/ebuilder/form/synchistory/syncObjFieldWithoutData/obj/" + objId))).andExpect(jsonPath("$.data").isEmpty());
        // A buttonkey of none together with a buttonName is refused with the parameter message.
        mvc.perform(as(get("/api/bs/ebuilder/form/synchistory/syncbutton")).param("buttonkey", "none").param("buttonName", "Print"))
                .andExpect(jsonPath("$.msg").value("需要传入buttonkey buttonName"));
    }

    @Test
    void anEsbActionOfAButtonIsNamedAfterItsFormAndButton() throws Exception {
        // The form id is also used as the button id below, which keeps the two unique together.
        String objId = form(String.valueOf(System.nanoTime()));
        // system is backquoted because it is a reserved word in MySQL. A system flag of 0 is what
        // comes back as typeKey custom.
        jdbc.update("insert into ebdf_button (id, tenant_key, obj_id, button_key, name, `system`, delete_type) values (?, ?, ?, 'approve',"
                + " 'Approve', 0, 0)", objId, TENANT, objId);
        mvc.perform(as(post("/api/bs/ebuilder/form/esb/getNameForEsbCreate")).param("appId", "74").param("objId", objId).param("buttonId", objId))
                .andExpect(jsonPath("$.data.obj[0].name").value("Orders"))
                .andExpect(jsonPath("$.data.button[0].name").value("Approve"))
                .andExpect(jsonPath("$.data.button[0].typeKey").value("custom"));
        // With buttonId -1, the answer carries only the form, and the button member is absent.
        mvc.perform(as(post("/api/bs/ebuilder/form/esb/getNameForEsbCreate")).param("appId", "74").param("objId", objId).param("buttonId", "-1"))
                .andExpect(jsonPath("$.data.obj[0].id").value(objId))
                .andExpect(jsonPath("$.data.button").doesNotExist());
    }
}

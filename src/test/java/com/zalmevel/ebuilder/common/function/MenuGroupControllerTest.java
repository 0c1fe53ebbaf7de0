/*
 * Drives the group list and save endpoints of the page submodule, mostly through MockMvc under
 * tenant "tm" and user 7, and checks the rows directly with JdbcTemplate. A save sends the full
 * list of groups wanted. Groups that carry an id are kept and renamed, and groups without one are
 * created. Live groups that are left out are deleted, unless a live page still sits in one of
 * them, in which case the whole save is refused.
 */
package com.zalmevel.ebuilder.common.function;

import com.jayway.jsonpath.JsonPath;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.util.List;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/** MenuGroupController: /api/bs/{module}/{submodule}/group list and save over the group tables. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class MenuGroupControllerTest {

    private static final String GROUP = "/api/bs/ebuilder/page/group/";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;

    private static MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request, String tenant) {
        return request.header("x-tenant-key", tenant).header("x-user-id", "7");
    }

    /**
     * groups travels as a JSON string in a form parameter, not in the request body. The response
     * text is returned so that callers can read the new ids.
     */
    private String save(long appid, String groups) throws Exception {
        return mvc.perform(as(post(GROUP + "save"), "tm").param("appid", String.valueOf(appid)).param("groups", groups))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    @Test
    void savedGroupsAreListedInOrderForTheirTenantOnly() throws Exception {
        // nanoTime gives each run its own app id, so groups from earlier runs stay out of the
        // lists.
        long appid = System.nanoTime();
        save(appid, "[{\"name\":\"Sales\"},{\"name\":\"Stock\"}]");
        // showOrder follows each group's position in the saved list, and count is 0 because no
        // page sits in either group.
        mvc.perform(as(get(GROUP + "list"), "tm").param("appid", String.valueOf(appid)))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data[*].name", contains("Sales", "Stock")))
                .andExpect(jsonPath("$.data[*].showOrder", contains(0, 1)))
                .andExpect(jsonPath("$.data[*].count", contains(0, 0)));
        // The same app id under tenant "other" lists nothing, because groups are scoped by the
        // tenant header.
        mvc.perform(as(get(GROUP + "list"), "other").param("appid", String.valueOf(appid)))
                .andExpect(jsonPath("$.data", empty()));
    }

    @Test
    void saveRenamesKeptGroupsDeletesDroppedOnesAndRefusesToDropAFilledGroup() throws Exception {
        long appid = System.nanoTime();
        String saved = save(appid, "[{\"name\":\"A\"},{\"name\":\"B\"},{\"name\":\"C\"}]");
        List<Number> ids = JsonPath.read(saved, "$.data[*].id");
        // A live page (delete_type 0) in group C under tenant tm gives C a count of 1 and blocks
        // its deletion later. The appid value is reused as the page id so that the id stays
        // unique.
        jdbc.update("insert into ebdp_page (id, appid, group_id, name, delete_type, tenant_key) values (?, ?, ?, 'p', 0, 'tm')",
                appid, appid, ids.get(2).longValue());

        // Keeps C, renamed to C2, and A, in that order, and leaves out B, which the list then no
        // longer shows.
        save(appid, "[{\"id\":" + ids.get(2) + ",\"name\":\"C2\"},{\"id\":" + ids.get(0) + ",\"name\":\"A\"}]");
        mvc.perform(as(get(GROUP + "list"), "tm").param("appid", String.valueOf(appid)))
                .andExpect(jsonPath("$.data[*].name", contains("C2", "A")))
                .andExpect(jsonPath("$.data[*].count", contains(1, 0)));

        HttpHeaders headers = new HttpHeaders();
        headers.set("x-tenant-key", "tm");
        // RestTemplate expands and encodes the URI variables, so the JSON in groups needs no
        // escaping by hand. This save leaves out C2, which still holds the page.
        ResponseEntity<String> refused = rest.exchange(GROUP + "save?appid={a}&groups={g}", HttpMethod.POST, new HttpEntity<>(headers),
                String.class, appid, "[{\"id\":" + ids.get(0) + ",\"name\":\"A\"},{\"name\":\"D\"}]");
        assertEquals(500, refused.getStatusCodeValue());
        assertTrue(refused.getBody().contains("当前分组内容不为空，不能删除"), refused.getBody());
        // Two live groups remain, C2 and A, so D was not created either: the refused save changed
        // nothing.
        assertEquals(2, jdbc.queryForObject("select count(1) from ebdp_page_group where appid = ? and delete_type = 0",
                Integer.class, appid));
    }

    @Test
    void unsupportedModuleAnswersItsErrorThroughTheProgram() {
        // An unknown module is answered through the running server as HTTP 500 with the
        // unsupported-type message.
        ResponseEntity<String> answer = rest.getForEntity("/api/bs/ebuilder/nothing/group/list?appid=1", String.class);
        assertEquals(500, answer.getStatusCodeValue());
        assertTrue(answer.getBody().contains("不支持的类型"), answer.getBody());
    }
}

/*
 * Builds a page with one list component and checks that a user's saved column settings change the
 * columns the personal-column endpoint returns. Rows are written straight into the page-extend,
 * page-layout and layout-component tables and linked by using pageId as both id and page_id. Every
 * request goes through as(), so it carries the tenant and user 7. The order of calls matters: the
 * columns are read once in config order, settings are saved, the same read then shows the result,
 * and finally a mismatched page id is tried.
 */
package com.zalmevel.ebuilder.coms.dev.base;

import com.zalmevel.ebuilder.common.exception.BusinessException;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** A user's personal list columns: saved, then applied to the list component's columns. */
@SpringBootTest
@AutoConfigureMockMvc
class TablePersonalTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;

    /**
     * These are instance fields and JUnit creates a new instance per test method, so the tenant,
     * page id and component id are fresh for each run.
     */
    private final String tenant = "tp" + System.nanoTime();
    private final long pageId = System.nanoTime() % 1_000_000_000L;
    private final String compId = "list-" + pageId;

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder b) {
        return b.header("x-tenant-key", tenant).header("x-user-id", "7");
    }

    /** A page holding one list component with three columns. */
    private void listComponent() {
        jdbc.update("insert into ebdd_page_extend (id, page_id, belong_module, tenant_key) values (?,?,?,?)", pageId, pageId, "EB_PAGE", tenant);
        jdbc.update("insert into ebdd_page_layout (id, page_id, tenant_key) values (?,?,?)", pageId, pageId, tenant);
        // The component's layout_id points at the layout row above, which ties the component to
        // pageId. Its config lists the columns f1, f2 and f3 in that order.
        jdbc.update("insert into ebdd_layout_component (id, type, layout_id, config, tenant_key) values (?,?,?,?,?)", compId, "List", pageId,
                "{\"tableField\":[{\"id\":\"f1\"},{\"id\":\"f2\"},{\"id\":\"f3\"}]}", tenant);
    }

    @Test
    void savedColumnsHideAndReorderTheListColumns() throws Exception {
        listComponent();
        mvc.perform(as(get("/api/ebuilder/coms/personal/filterPersonalColumn")).param("pageId", "" + pageId).param("compId", compId))
                .andExpect(jsonPath("$.data[*].id", contains("f1", "f2", "f3")));
        // f2 comes first and is shown and frozen, f1 comes second and is hidden, and f3 is not
        // mentioned at all.
        String body = "{\"currentSettingMenu\":\"listColumn\",\"pageId\":\"" + pageId + "\",\"compId\":\"" + compId + "\",\"listColumnList\":["
                + "{\"listColumnId\":\"f2\",\"isShow\":1,\"freezeChecked\":1},{\"listColumnId\":\"f1\",\"isShow\":0}]}";
        // dspOrder is taken from the position in the sent list, so f2 gets 0 and f1 gets 1.
        mvc.perform(as(post("/api/ebuilder/coms/personal/editTablePersonalization")).contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.data.moduleKey").value("ebuilder"))
                .andExpect(jsonPath("$.data.listColumnList[*].listColumnId", contains("f2", "f1")))
                .andExpect(jsonPath("$.data.listColumnList[*].dspOrder", contains(0, 1)));
        // Hidden f1 is gone, saved f2 leads, and f3, which has no saved setting, follows it.
        mvc.perform(as(get("/api/ebuilder/coms/personal/filterPersonalColumn")).param("pageId", "" + pageId).param("compId", compId))
                .andExpect(jsonPath("$.data[*].id", contains("f2", "f3")))
                .andExpect(jsonPath("$.data[0].freezeChecked").value(1));
        // a component that is not on the page is refused: no handler maps BusinessException, so it reaches the caller
        Exception refused = assertThrows(Exception.class, () -> mvc.perform(as(get("/api/ebuilder/coms/personal/filterPersonalColumn"))
                .param("pageId", "" + (pageId + 1)).param("compId", compId)));
        // The check looks at the cause because the exception perform throws wraps the
        // BusinessException rather than being it.
        assertInstanceOf(BusinessException.class, refused.getCause());
    }
}

/*
 * Checks the license filter in front of the form routes through MockMvc. One request has no cid,
 * one names a form row that carries a licence code, and one goes to a route outside the form
 * paths. The licence-code test writes its ebdf_obj row directly with JdbcTemplate, setting only
 * the row's id, tenant and cid, instead of making a form.
 */
package com.zalmevel.ebuilder.form.filter;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * LicenseFilter in front of the form routes: a request that names no form or app (cid) is refused, and
 * so is one whose form carries a licence code (the licence check refuses).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class LicenseFilterTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void aFormRouteWithoutCidIsRefused() throws Exception {
        // The request sends objId but no cid, and the refusal is 401 with this fixed message.
        mvc.perform(get("/api/ebuilder/form/data/getDataName").param("objId", "1")
                        .header("x-tenant-key", "lic").header("x-user-id", "1"))
                .andExpect(jsonPath("$.code").value(401))
                .andExpect(jsonPath("$.message").value("cid can`t be null!"));
    }

    @Test
    void aFormWithALicenceCodeIsRefusedByTheLicenceCheck() throws Exception {
        // The row is deleted first so that a row left by an earlier run can't make the insert fail
        // on the fixed id 7101.
        jdbc.update("delete from ebdf_obj where id = 7101");
        jdbc.update("insert into ebdf_obj (id, tenant_key, cid) values (7101, 'lic', 'paid-module')");
        mvc.perform(get("/api/ebuilder/form/data/getDataName").param("cid", "7101").param("objId", "7101")
                        .header("x-tenant-key", "lic").header("x-user-id", "1"))
                .andExpect(jsonPath("$.code").value(401));
    }

    @Test
    void routesOutsideTheFormRoutesAreNotGuarded() throws Exception {
        // A page route under /api/bs, with no cid at all, still answers 200.
        mvc.perform(get("/api/bs/ebuilder/page/group/list").param("appid", "1")
                        .header("x-tenant-key", "lic").header("x-user-id", "1"))
                .andExpect(jsonPath("$.code").value(200));
    }
}

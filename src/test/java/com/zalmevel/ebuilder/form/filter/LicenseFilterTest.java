package com.zalmevel.ebuilder.form.filter;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** LicenseFilter (006_ebuilder) in front of the form routes: a request that names no form or app (cid) is refused. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class LicenseFilterTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void aFormRouteWithoutCidIsRefused() throws Exception {
        mvc.perform(get("/api/ebuilder/form/data/getDataName").param("objId", "1")
                        .header("x-tenant-key", "lic").header("x-user-id", "1"))
                .andExpect(jsonPath("$.code").value(401))
                .andExpect(jsonPath("$.message").value("cid can`t be null!"));
    }

    @Test
    void routesOutsideTheFormRoutesAreNotGuarded() throws Exception {
        mvc.perform(get("/api/bs/ebuilder/page/group/list").param("appid", "1")
                        .header("x-tenant-key", "lic").header("x-user-id", "1"))
                .andExpect(jsonPath("$.code").value(200));
    }
}

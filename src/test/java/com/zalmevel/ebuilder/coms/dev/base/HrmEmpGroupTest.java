/*
 * Seeds four employees under a fresh tenant before each test and checks the employee-list
 * endpoints against them, calling each one as the first employee through the tenant and user
 * headers. The seed links Ann, Bob and Cid into a chain by superior_id, adds a disabled Dan, and
 * writes one follow row in which Cid follows Ann. Every expected list follows from that shape.
 * employees() must run before call(), because it sets me to Ann's id, which call() sends as the
 * user header.
 */
package com.zalmevel.ebuilder.coms.dev.base;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** Employee groups (all, followed, underlings) over the HRM stand-in's tables. */
@SpringBootTest
@AutoConfigureMockMvc
class HrmEmpGroupTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;

    /**
     * JUnit builds a new instance for each test method, so each test gets its own tenant key and
     * never sees rows seeded for another test.
     */
    private final String tenant = "emp" + System.nanoTime();

    @BeforeEach
    void employees() {
        // Scaling by 10 leaves room for the offsets 1 to 4. For example, a remainder of 123456789
        // gives ids 1234567891 to 1234567894.
        long base = System.nanoTime() % 1_000_000_000L * 10;
        // Each row holds the id, the name, the superior's id and the disabled flag. Dan is the
        // only disabled row.
        Object[][] rows = {{base + 1, "Ann Lee", null, 0}, {base + 2, "Bob Lee", base + 1, 0},
                {base + 3, "Cid Wu", base + 2, 0}, {base + 4, "Dan Lee", null, 1}};
        for (Object[] r : rows) {
            // id and user_id get the same value, so the header value sent by call() names the same
            // employee whichever column the endpoint matches it against.
            jdbc.update("insert into hrm_employee (id, user_id, tenant_key, username, name, superior_id, disabled) values (?,?,?,?,?,?,?)",
                    r[0], r[0], tenant, r[1], r[1], r[2], r[3]);
        }
        jdbc.update("insert into hrm_follow (follower_id, employee_id, tenant_key) values (?,?,?)", base + 3, base + 1, tenant);
        me = base + 1;
    }

    private long me;

    private ResultActions call(String job, String body) throws Exception {
        return mvc.perform(post("/api/ebuilder/coms/empInfo/" + job).header("x-tenant-key", tenant)
                .header("x-user-id", String.valueOf(me)).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @Test
    void employeesPagedBySearchAndStatus() throws Exception {
        // Dan is disabled, so only Ann and Bob match "Lee". A page size of 1 then gives two pages,
        // with Ann on the first.
        call("getEmpInfos", "{\"pageNo\":1,\"pageSize\":1,\"search\":\"Lee\"}")
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.pages").value(2))
                .andExpect(jsonPath("$.data.employeeList[*].username", contains("Ann Lee")));
        // depart 1 also lists unavailable employees
        call("getEmpInfos", "{\"pageNo\":1,\"pageSize\":10,\"search\":\"Lee\",\"depart\":1}")
                .andExpect(jsonPath("$.data.total").value(3));
    }

    @Test
    void followersAndUnderlings() throws Exception {
        call("getMyFollow", "{\"pageNo\":1,\"pageSize\":10}")
                .andExpect(jsonPath("$.data.employeeList[*].username", contains("Cid Wu")));
        // underlingType 1 yields only Ann's direct report Bob, while 2 also reaches Cid through
        // Bob.
        call("getMyUnderlings", "{\"pageNo\":1,\"pageSize\":10,\"underlingType\":1}")
                .andExpect(jsonPath("$.data.employeeList[*].username", contains("Bob Lee")));
        call("getMyUnderlings", "{\"pageNo\":1,\"pageSize\":10,\"underlingType\":2}")
                .andExpect(jsonPath("$.data.employeeList[*].username", contains("Bob Lee", "Cid Wu")));
    }
}

/*
 * Posts preview requests to the step bar's previewData endpoint through MockMvc and checks the
 * JSON page that comes back. A config with no data set gives an empty page. A config that names a
 * database table as a LOGIC data set, with title and description fields, gives one step per row.
 * That case first creates and refills its own table through JdbcTemplate. It uses dbName as the
 * data set's groupId, so the groupId names the database the table was made in.
 */
package com.zalmevel.ebuilder.coms.dev.stepbar;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest
@AutoConfigureMockMvc
class StepBarTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;
    /**
     * Read from DB_NAME, falling back to ebuilder; it becomes the data set's groupId below.
     */
    @Value("${DB_NAME:ebuilder}")
    String dbName;

    @Test
    void previewWithoutTitleAndDescriptionFieldsHasNoSteps() throws Exception {
        // Here sourceName is a plain string and there is no dataset, so no rows are read: count is
        // 0, the list is empty and pageSize comes back as sent.
        mvc.perform(post("/api/ebuilder/coms/stepbar/previewData").param("pageId", "1").param("compId", "bar-1")
                        .param("pageSize", "20").param("config", "{\"sourceName\":\"title\"}"))
                .andExpect(jsonPath("$.data.count").value(0))
                .andExpect(jsonPath("$.data.pageSize").value(20))
                .andExpect(jsonPath("$.data.list").isEmpty());
    }

    /** Steps of a logic data set (a table of the program's database): each row a step, keyed by the table's primary key. */
    @Test
    void stepsOfADataSetAreKeyedByItsPrimaryKey() throws Exception {
        jdbc.execute("create table if not exists stepbar_phases (phase_no bigint primary key, title varchar(50), note varchar(50))");
        // Emptying the table makes each run start from the same three rows, since create table if
        // not exists keeps the rows of earlier runs.
        jdbc.update("delete from stepbar_phases");
        jdbc.update("insert into stepbar_phases values (10,'Draft','new'),(20,'Review','checked'),(30,'Done','closed')");
        String config = "{\"dataset\":{\"id\":\"stepbar_phases\",\"groupId\":\"" + dbName + "\",\"type\":\"LOGIC\"},\"field\":["
                + "{\"id\":\"title\",\"name\":\"title\",\"objId\":\"stepbar_phases\"},{\"id\":\"note\",\"name\":\"note\",\"objId\":\"stepbar_phases\"}],"
                + "\"sourceName\":[\"title\"],\"sourceDesc\":[\"note\"]}";
        // With pageSize 2 over three rows, count still reports 3, but the list holds only the
        // first two. Their ids come back as the strings 10 and 20, and each title sits under the
        // key stepComsTitle_RPiJOfPOqi.
        mvc.perform(post("/api/ebuilder/coms/stepbar/previewData").param("pageId", "1").param("compId", "bar-2")
                        .param("pageSize", "2").param("config", config))
                .andExpect(jsonPath("$.data.count").value(3))
                .andExpect(jsonPath("$.data.list[*].id", contains("10", "20")))
                .andExpect(jsonPath("$.data.list[*].stepComsTitle_RPiJOfPOqi.title", contains("Draft", "Review")));
    }
}

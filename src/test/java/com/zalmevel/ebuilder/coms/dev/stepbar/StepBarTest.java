package com.zalmevel.ebuilder.coms.dev.stepbar;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest
@AutoConfigureMockMvc
class StepBarTest {

    @Autowired
    MockMvc mvc;

    @Test
    void previewWithoutTitleAndDescriptionFieldsHasNoSteps() throws Exception {
        mvc.perform(post("/api/ebuilder/coms/stepbar/previewData").param("pageId", "1").param("compId", "bar-1")
                        .param("pageSize", "20").param("config", "{\"sourceName\":\"title\"}"))
                .andExpect(jsonPath("$.data.count").value(0))
                .andExpect(jsonPath("$.data.pageSize").value(20))
                .andExpect(jsonPath("$.data.list").isEmpty());
    }
}

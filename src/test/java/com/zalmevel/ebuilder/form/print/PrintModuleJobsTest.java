/*
 * Exercises the print modules by posting to the engine route as employee 7901 (username ann) of a
 * tenant fresh to this run. form() makes a form under app 7911 with Colour and Size text fields
 * and gives the employee right 1 on it. save stores a row through saveFormData and answers its
 * form data id, which the print calls then take as dataId. aggregate builds the findPrintData
 * request for several rows, and info builds the JSON path of one of their values. The
 * physical-form test converts the table and polls its progress before saving any rows.
 */
package com.zalmevel.ebuilder.form.print;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The print server's calls of the form service's print modules (module "ebuilderform"), through the form engine stand-in's
 * route as the print server makes them: a row's values with their fields and its title, its layout
 * (ebuilderFormDesignExcelModuleServiceImpl), and the header and values of several rows, of a shared form and of a form
 * moved to its own table (ebuilderFormAggregationHtmlModuleService). The rows are saved through ebuilderform_FormCoreService
 * on forms made behind the licensed form count (MadeForms), with the text fields Colour and Size.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class PrintModuleJobsTest {

    /**
     * The tenant key changes each run, keeping earlier runs' rows out of the queries.
     */
    private static final String TENANT = "prt" + System.currentTimeMillis();

    private static final String EXCEL = "ebuilderFormDesignExcelModuleServiceImpl/";

    private static final String AGGREGATION = "ebuilderFormAggregationHtmlModuleService/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    private String objId;

    private String formId;

    private String colour;

    private String size;

    @BeforeEach
    void form() throws Exception {
        // ann is the username the aggregation reports as a row's creator.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (7901, ?, 'ann', 'Ann', 10)", TENANT);
        objId = MadeForms.make(formUtil, jdbc, TENANT, 7911, System.nanoTime(), "Shirts");
        formId = jdbc.queryForObject("select cast(form_id as char) from ebdf_obj where id = ?", String.class, Long.valueOf(objId));
        jdbc.update("update ebdf_obj set status = 0 where id = ?", Long.valueOf(objId));
        colour = field("Colour");
        size = field("Size");
        // Right 1 on the form for employee 7901, the user every request goes as.
        mvc.perform(as(post("/api/bs/ebuilder/form/permission/addRight")).param("objId", objId).content("[{\"belong\":\"obj\",\"belongId\":\""
                + objId + "\",\"orgType\":\"employee\",\"orgId\":\"7901\",\"codeType\":\"obj\",\"rightType\":\"1\"}]"))
                .andExpect(jsonPath("$.status").value(true));
    }

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        // Every request names the form as cid for the license filter.
        return request.param("cid", objId).header("x-tenant-key", TENANT).header("x-user-id", "7901").contentType(MediaType.APPLICATION_JSON);
    }

    private String field(String title) throws Exception {
        return JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList")).content("{\"objId\":\"" + objId
                + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"" + title + "\",\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}"))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
    }

    /** The engine's (or the print server's) call of the bean's member, the arguments a JSON array. */
    private ResultActions call(String member, String arguments) throws Exception {
        // The arguments are wrapped in brackets, so callers pass only the single argument object.
        return mvc.perform(as(post("/api/ebuilder/form/engine/" + member)).content("[" + arguments + "]"));
    }

    /** A new row with the two fields' values, saved as the form page saves it: its form data id. */
    private String save(String colourValue, String sizeValue) throws Exception {
        // rightType 0 saves a new row. The answer's data.id is the form data id, which ebdf_data
        // keeps in form_data_id.
        String row = "{\"formData\":{\"form\":{\"id\":\"" + formId + "\"},\"dataDetails\":[{\"formField\":{\"id\":\"" + colour + "\"},\"content\":\""
                + colourValue + "\"},{\"formField\":{\"id\":\"" + size + "\"},\"content\":\"" + sizeValue + "\"}]},\"customParam\":{\"objId\":\""
                + objId + "\",\"rightType\":\"0\",\"dataStatus\":\"submit\"}}";
        return JsonPath.read(call("ebuilderform_FormCoreService/saveFormData", row).andReturn().getResponse().getContentAsString(), "$.data.id");
    }

    /** The aggregation's data of the rows, with the header fields name, creator and id and the Colour field. */
    private ResultActions aggregate(String... dataIds) throws Exception {
        // The rows are joined with commas; for ids 5 and 6 this builds
        // {"dataId":"5"},{"dataId":"6"}.
        StringBuilder rows = new StringBuilder();
        for (String dataId : dataIds) {
            rows.append(rows.length() == 0 ? "" : ",").append("{\"dataId\":\"").append(dataId).append("\"}");
        }
        // Asks for the header fields name, creator and id, and for the Colour field, on the rows
        // of this form.
        return call(AGGREGATION + "findPrintData", "{\"batchPrintData\":{\"targetId\":\"" + formId + "\",\"fieldList\":[" + rows
                + "]},\"fixedFieldInfoList\":[{\"fieldId\":\"name\"},{\"fieldId\":\"creator\"},{\"fieldId\":\"id\"}],"
                + "\"formFieldInfoList\":[{\"fieldId\":\"" + colour + "\"}]}");
    }

    /** The path of a row's value in the aggregation's answer. */
    private static String info(String dataId, String key) {
        // The keys are quoted inside brackets; for example, info("5","name") gives
        // $.data.dataInfo['5']['name'].
        return "$.data.dataInfo['" + dataId + "']['" + key + "']";
    }

    @Test
    void aRowsPrintDataListsItsValuesWithTheirFieldsAndItsTitle() throws Exception {
        String row = save("Blue", "Large");
        // The title is read from ebdf_data by form_data_id, the id the save answered.
        String title = jdbc.queryForObject("select name from ebdf_data where form_data_id = ?", String.class, Long.valueOf(row));
        call(EXCEL + "findPrintData", "{\"dataId\":\"" + row + "\"}")
                .andExpect(jsonPath("$.data.dataTitle").value(title))
                .andExpect(jsonPath("$.data.dataDetails[*].content", containsInAnyOrder("Blue", "Large")))
                .andExpect(jsonPath("$.data.dataDetails[*].formField.title", containsInAnyOrder("Colour", "Size")));
        // With no dataId, the answer has neither details nor a title.
        call(EXCEL + "findPrintData", "{}").andExpect(jsonPath("$.data.dataDetails").doesNotExist())
                .andExpect(jsonPath("$.data.dataTitle").doesNotExist());
    }

    @Test
    void aRowIsPrintedInTheLayoutItWasSavedUnder() throws Exception {
        // The layout is requested before the row is saved, and this answer isn't checked.
        call("ebuilderform_FormCoreService/getFormLayout", "{\"formId\":\"" + formId + "\",\"customParam\":{}}");
        String row = save("Blue", "Large");
        // The layout found by form id must be the same answer, character for character, as the one
        // found through the row.
        String byForm = call(EXCEL + "findFormLayout", "{\"targetId\":\"" + formId + "\"}").andExpect(jsonPath("$.data.form.id").value(formId))
                .andReturn().getResponse().getContentAsString();
        String byRow = call(EXCEL + "findFormLayout", "{\"dataId\":\"" + row + "\"}").andReturn().getResponse().getContentAsString();
        assertEquals(byForm, byRow);
    }

    @Test
    void theAggregationAnswersEachRowsHeaderAndValuesAndNothingForAnUnknownId() throws Exception {
        String blue = save("Blue", "Large");
        String red = save("Red", "Small");
        String title = jdbc.queryForObject("select name from ebdf_data where form_data_id = ?", String.class, Long.valueOf(blue));
        // The header id is the row's ebdf_data id, not the form data id it was saved under.
        String blueId = jdbc.queryForObject("select cast(id as char) from ebdf_data where form_data_id = ?", String.class, Long.valueOf(blue));
        // 404 is an id with no row behind it; its entry is present and empty.
        aggregate(blue, red, "404")
                .andExpect(jsonPath(info(blue, "name")).value(title))
                .andExpect(jsonPath(info(blue, "creator")).value("ann"))
                .andExpect(jsonPath(info(blue, "id")).value(blueId))
                .andExpect(jsonPath(info(blue, colour)).value("Blue"))
                .andExpect(jsonPath(info(red, colour)).value("Red"))
                .andExpect(jsonPath("$.data.dataInfo['404']").isEmpty());
    }

    @Test
    void aPhysicalFormsRowsAreAggregatedFromItsOwnRecords() throws Exception {
        // The table name ends with the last five digits of nanoTime.
        String table = "uf_shirts" + System.nanoTime() % 100000;
        mvc.perform(as(get("/api/bs/ebuilder/form/physicaltable/convertToPhysicalTable")).param("objId", objId).param("tableName", table))
                .andExpect(jsonPath("$.data").value(table));
        String progress = "";
        // Polls the conversion progress every 200 ms, up to 50 times, until the answer holds
        // "100"; the rows are saved after the loop in either case.
        for (int i = 0; i < 50 && !progress.contains("\"100\""); i++) {
            Thread.sleep(200);
            progress = mvc.perform(as(get("/api/bs/ebuilder/form/physicaltable/getConvertToPhysicalTableProgress")).param("objId", objId))
                    .andReturn().getResponse().getContentAsString();
        }
        String blue = save("Blue", "Large");
        String red = save("Red", "Small");
        // For a physical form, the header id is the row's id in the form's own table, found there
        // by form_data_id.
        String tableId = jdbc.queryForObject("select cast(id as char) from " + table + " where form_data_id = ?", String.class, Long.valueOf(blue));
        aggregate(blue, red)
                .andExpect(jsonPath(info(blue, "creator")).value("ann"))
                .andExpect(jsonPath(info(blue, "id")).value(tableId))
                .andExpect(jsonPath(info(blue, colour)).value("Blue"))
                .andExpect(jsonPath(info(red, colour)).value("Red"));
    }
}

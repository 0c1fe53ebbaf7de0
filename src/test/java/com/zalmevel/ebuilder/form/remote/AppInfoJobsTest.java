/*
 * Tests post the publish kit's JSON record (app, tenant, creator) to the form service's plug-in
 * routes, then read the database directly to see what changed. Helpers insert button actions for a
 * made form and read back link URLs and vform_app_id. Setup inserts association actions, list
 * fields, and view and distribute rows by SQL, with ids taken from System.nanoTime(). A check run
 * lists what a refresh would touch without writing. A refresh run writes the app id, after which a
 * new check lists nothing. Each test uses its own app id, so assertions on one app do not see
 * another test's rows.
 */
package com.zalmevel.ebuilder.form.remote;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The publish kit's refresh of an app's ids through the form service's plug-in (ebuilderform_AppInfoService), called by
 * the form engine's stand-in route: checkFreshAppId lists what would change and writes nothing, freshAppId writes it
 * (a form's vform_app_id, the app id on the links of its button and association actions, the app of a conversion set).
 * The forms are made behind the licensed form count (MadeForms). The check of an app's info (EbuilderFormAppInfoController)
 * reads no file outside the program's folder.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class AppInfoJobsTest {

    /**
     * The time-based suffix keeps this run's rows apart from earlier runs; every header and
     * inserted row uses it.
     */
    private static final String TENANT = "ainf" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /** A refresh of the app's ids: the publish kit's record of app, tenant and creator. */
    private ResultActions refresh(String objId, String method, long app) throws Exception {
        // The method argument selects checkFreshAppId or freshAppId. The form's obj id goes as
        // cid, and the body is a one-element JSON array holding the app id, tenant and creator 1.
        return mvc.perform(post("/api/ebuilder/form/engine/ebuilderform_AppInfoService/" + method).param("cid", objId)
                .header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON)
                .content("[{\"appId\":" + app + ",\"tenantKey\":\"" + TENANT + "\",\"creator\":1}]"));
    }

    /** A link to the card of a form, optionally already naming an app. */
    private static String cardUrl(String objId, String appId) {
        // For example, cardUrl("5", null) gives {"page":{"pageType":"LAYOUT","pageId":"card/5"}},
        // and cardUrl("5", "77") adds ,"appid":"77" inside page.
        return "{\"page\":{\"pageType\":\"LAYOUT\",\"pageId\":\"card/" + objId + "\"" + (appId == null ? "" : ",\"appid\":\"" + appId + "\"")
                + "}}";
    }

    /** A button of the form with a link action of this URL: the action's id. */
    private long buttonAction(String objId, long button, String url) {
        // insert ignore lets several actions share one button: a second call with the same button
        // id skips the duplicate instead of failing. system is backquoted because it is a MySQL
        // keyword.
        jdbc.update("insert ignore into ebdf_button (id, tenant_key, obj_id, name, `system`, delete_type) values (?, ?, ?, 'Open', 0, 0)",
                button, TENANT, Long.parseLong(objId));
        // Each action gets its own nanoTime id, which is also returned so tests can read the
        // action's URL back.
        long id = System.nanoTime();
        jdbc.update("insert into ebdf_button_action (id, tenant_key, button_id, action_type, url, delete_type) values (?, ?, ?, 'link', ?, 0)",
                id, TENANT, button, url);
        return id;
    }

    private String url(String table, long id) {
        // The table name is joined into the SQL; callers here pass only fixed table names.
        return jdbc.queryForObject("select url from " + table + " where id = ?", String.class, id);
    }

    private Long vformAppId(String objId) {
        // Returns a Long, so a NULL column comes back as null for assertNull.
        return jdbc.queryForObject("select vform_app_id from ebdf_obj where id = ?", Long.class, Long.parseLong(objId));
    }

    @Test
    void theCheckListsTheLinkWithoutAnAppAndTheFormAndChangesNothing() throws Exception {
        long app = 7201;
        String objId = MadeForms.make(formUtil, jdbc, TENANT, app, System.nanoTime(), "Orders");
        long button = System.nanoTime();
        // The first link names no app; the second already names app 77, so only the first should
        // be listed.
        long first = buttonAction(objId, button, cardUrl(objId, null));
        buttonAction(objId, button, cardUrl(objId, "77"));

        // Each JsonPath filter keeps the failedIds of one table, and contains requires exactly
        // that one id. The action naming app 77 therefore must not appear, and the form must
        // appear once.
        refresh(objId, "checkFreshAppId", app)
                .andExpect(jsonPath("$.data.freshCheckDetailList[?(@.failedTableName == 'ebdf_button_action')].failedId",
                        contains(String.valueOf(first))))
                .andExpect(jsonPath("$.data.freshCheckDetailList[?(@.failedTableName == 'ebdf_obj')].failedId", contains(objId)));
        // The check wrote nothing: the link is unchanged and vform_app_id is still null.
        assertEquals(cardUrl(objId, null), url("ebdf_button_action", first));
        assertNull(vformAppId(objId));
    }

    @Test
    void theRefreshGivesTheLinksAndTheFormTheAppAndKeepsAnotherAppsLink() throws Exception {
        long app = 7202;
        String objId = MadeForms.make(formUtil, jdbc, TENANT, app, System.nanoTime(), "Stock");
        long button = System.nanoTime();
        long first = buttonAction(objId, button, cardUrl(objId, null));
        long second = buttonAction(objId, button, cardUrl(objId, "77"));
        long association = System.nanoTime();
        // The association belongs to the form, and its action carries a link with no app.
        jdbc.update("insert into ebdf_data_association (id, tenant_key, obj_id, page_name, delete_type) values (?, ?, ?, 'Card', 0)",
                association, TENANT, Long.parseLong(objId));
        long associationAction = System.nanoTime();
        jdbc.update("insert into ebdf_association_action (id, tenant_key, association_id, url, delete_type) values (?, ?, ?, ?, 0)",
                associationAction, TENANT, association, cardUrl(objId, null));

        refresh(objId, "freshAppId", app).andExpect(jsonPath("$.status").value(true));
        // The refresh must insert "appid":"7202" into the link; the test checks only for this
        // substring, not the whole string.
        assertTrue(url("ebdf_button_action", first).contains("\"appid\":\"" + app + "\""), url("ebdf_button_action", first));
        assertTrue(url("ebdf_association_action", associationAction).contains("\"appid\":\"" + app + "\""));
        // The link that already named app 77 must stay exactly as written.
        assertEquals(cardUrl(objId, "77"), url("ebdf_button_action", second));
        assertEquals(app, vformAppId(objId));
        // Once the refresh has written everything, a new check must find nothing left to change.
        refresh(objId, "checkFreshAppId", app).andExpect(jsonPath("$.data.freshCheckDetailList", empty()));
    }

    @Test
    void theRefreshGivesTheConversionSetOfAVirtualFormsListTheApp() throws Exception {
        long app = 7203;
        String objId = MadeForms.make(formUtil, jdbc, TENANT, app, System.nanoTime(), "Parts");
        long vform = System.nanoTime();
        // The virtual form points at the made form through vform_source_id but sits under a
        // different app id. The refresh of the made form must still reach the virtual form's list
        // fields.
        jdbc.update("insert into ebdf_obj (id, app_id, name, tenant_key, table_type, vform_source_id, delete_type)"
                + " values (?, 9999, 'Parts view', ?, 'vform', ?, 0)", vform, TENANT, objId);
        long list = System.nanoTime();
        jdbc.update("insert into ebdf_list (id, tenant_key, obj_id, name, delete_type) values (?, ?, ?, 'All', 0)", list, TENANT, vform);
        long column = System.nanoTime();
        // The conversion set names only a dataSet id and no app.
        jdbc.update("insert into ebdf_list_field (id, tenant_key, list_id, obj_id, conversion_set, delete_type) values (?, ?, ?, ?, ?, 0)",
                column, TENANT, list, vform, "[{\"ruleConfig\":{\"dataSet\":{\"id\":\"5\"}}}]");

        refresh(objId, "freshAppId", app).andExpect(jsonPath("$.status").value(true));
        String conversionSet = jdbc.queryForObject("select conversion_set from ebdf_list_field where id = ?", String.class, column);
        // Inside the conversion set the key is appId and the value a string, unlike the appid key
        // used in link URLs.
        assertTrue(conversionSet.contains("\"appId\":\"" + app + "\""), conversionSet);
    }

    @Test
    void thePublishedAppsLinkIdsLeaveOutThePagesAndLinksOfADeletedForm() throws Exception {
        long app = 7205;
        String objId = MadeForms.make(formUtil, jdbc, TENANT, app, System.nanoTime(), "Visits");
        long deleted = System.nanoTime();
        // A form in the same app with delete_type 1, so it counts as deleted.
        jdbc.update("insert into ebdf_obj (id, app_id, name, tenant_key, delete_type) values (?, ?, 'Old visits', ?, 1)", deleted, app, TENANT);
        // Each form gets a view designer row with id form+1 and page_id form+2, and a distribute
        // row with id form+3. For example, form 100 gives view 101, page 102 and distribute 103.
        for (long form : new long[] {Long.parseLong(objId), deleted}) {
            jdbc.update("insert into ebdf_view_designer (id, tenant_key, obj_id, page_id, delete_type) values (?, ?, ?, ?, 0)",
                    form + 1, TENANT, form, form + 2);
            jdbc.update("insert into ebdf_distribute (id, obj_id, tenant_key, delete_type) values (?, ?, ?, 0)", form + 3, form, TENANT);
        }
        // fillIds must return the live form's page id and distribute id as strings, and neither of
        // the deleted form's.
        mvc.perform(post("/api/ebuilder/form/engine/ebuilderform_EBAppPublishRest/fillIds").param("cid", objId)
                        .header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON)
                        .content("[{\"appId\":" + app + ",\"tenantKey\":\"" + TENANT + "\"}]"))
                .andExpect(jsonPath("$.data.linkIds", org.hamcrest.Matchers.hasItems(String.valueOf(Long.parseLong(objId) + 2),
                        String.valueOf(Long.parseLong(objId) + 3))))
                .andExpect(jsonPath("$.data.linkIds", org.hamcrest.Matchers.not(org.hamcrest.Matchers.hasItem(String.valueOf(deleted + 2)))))
                .andExpect(jsonPath("$.data.linkIds", org.hamcrest.Matchers.not(org.hamcrest.Matchers.hasItem(String.valueOf(deleted + 3)))));
    }

    @Test
    void theCheckOfAppInfoReadsNoFileOutsideTheProgramsFolder() throws Exception {
        // The temp file sits in the system temp folder, outside the program's folder. It holds an
        // app id, so a read of it would find content.
        java.nio.file.Path file = java.nio.file.Files.createTempFile("appinfo", ".json");
        java.nio.file.Files.write(file, "{\"appId\":\"7204\"}".getBytes());
        // The expected answer is the not-exist message with the path, the same as for a file that
        // is absent.
        mvc.perform(get("/api/bs/ebuilder/form/appinfo/checkAppInfo").param("path", file.toString())
                .header("x-tenant-key", TENANT).header("x-user-id", "1"))
                .andExpect(jsonPath("$.data").value("file not exist: " + file));
    }
}

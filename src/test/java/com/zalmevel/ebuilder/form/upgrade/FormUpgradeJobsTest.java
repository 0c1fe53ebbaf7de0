package com.zalmevel.ebuilder.form.upgrade;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.config.ResetPermissionConfig;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.common.eventbus.EventBusFactory;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageModule;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.DataChangeEventBusMessage;
import com.zalmevel.ebuilder.form.common.eventbus.message.FilterEventBusMessage;
import com.zalmevel.ebuilder.form.common.eventbus.message.ObjEventBusMessage;
import com.zalmevel.ebuilder.form.eventbus.listener.data.DataChangeForThirdListener;
import com.zalmevel.ebuilder.form.eventbus.listener.data.DataChangeListener;
import com.zalmevel.ebuilder.form.eventbus.listener.filter.FilterCacheListener;
import com.zalmevel.ebuilder.form.eventbus.listener.filter.FilterIndexListener;
import com.zalmevel.ebuilder.form.eventbus.listener.obj.EB4ESObjListener;
import com.zalmevel.ebuilder.form.eventbus.listener.obj.ObjCacheListener;
import com.zalmevel.ebuilder.form.eventbus.listener.obj.SyncObjForGroupListener;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The form service's (006_ebuilder) upgrade scripts run by name (RunController exeRun), its start-up job that ends
 * unfinished permission rebuilds, and its event buses handing a posted message to every listener of the module.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormUpgradeJobsTest {

    private static final String TENANT = "fuj" + System.currentTimeMillis();

    private static final String RUN = "/api/ebuilder/form/run/exeRun";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ResetPermissionConfig resetPermissionConfig;

    @SpyBean
    private ObjCacheListener objCacheListener;

    @SpyBean
    private EB4ESObjListener eb4EsObjListener;

    @SpyBean
    private SyncObjForGroupListener syncObjForGroupListener;

    @SpyBean
    private FilterCacheListener filterCacheListener;

    @SpyBean
    private FilterIndexListener filterIndexListener;

    @SpyBean
    private DataChangeListener dataChangeListener;

    @SpyBean
    private DataChangeForThirdListener dataChangeForThirdListener;

    private MockHttpServletRequestBuilder run(String cid, String script) {
        return get(RUN).param("cid", cid).param("runnerClassPath", script).header("x-tenant-key", TENANT).header("x-user-id", "1");
    }

    @Test
    void anUpgradeScriptAddsItsButtonsToAMadeFormOnceAMinute() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Orders");
        mvc.perform(run(objId, "Run202201200001")).andExpect(jsonPath("$.data").value("success"));
        assertThat(jdbc.queryForList("select button_key from ebdf_button where obj_id = ? and delete_type = 0", String.class,
                Long.valueOf(objId))).contains("follow", "unfollow", "batchFollow", "batchUnfollow", "myFollows");
        mvc.perform(run(objId, "Run202201200001"))
                .andExpect(jsonPath("$.msg").value("Run202201200001 already execute,please wait 60s, try again"));
        mvc.perform(run(objId, "Upgrade1")).andExpect(jsonPath("$.msg").value("params: Upgrade1"));
    }

    @Test
    void theStartUpJobEndsAnUnfinishedPermissionRebuildAsInterrupted() {
        long id = System.nanoTime();
        jdbc.update("insert into ebdf_reset_log (id, tenant_key, reset_key, request_status, reset_status, delete_type)"
                + " values (?, ?, 'k', 0, 0, 0)", id, TENANT);
        resetPermissionConfig.onApplicationEvent(null);
        assertThat(jdbc.queryForMap("select request_status, reset_status from ebdf_reset_log where id = ?", id))
                .containsEntry("request_status", 1).containsEntry("reset_status", 3);
    }

    @Test
    void aPostedMessageReachesEveryListenerOfItsModule() {
        ObjEventBusMessage obj = new ObjEventBusMessage();
        obj.setType(EventBusMessageType.add);
        EventBusFactory.getInstance(EventBusMessageModule.obj).post(obj);
        verify(objCacheListener).dealWithEvent(obj);
        verify(eb4EsObjListener).dealWithEvent(obj);
        verify(syncObjForGroupListener).dealWithEvent(obj);

        FilterEventBusMessage filter = new FilterEventBusMessage();
        filter.setType(EventBusMessageType.remove);
        EventBusFactory.getCommonInstance(EventBusMessageModule.filter).post(filter);
        verify(filterCacheListener).dealWithEvent(filter);
        verify(filterIndexListener).dealWithEvent(filter);

        DataChangeEventBusMessage data = new DataChangeEventBusMessage();
        EventBusFactory.getCommonInstance(EventBusMessageModule.dataChangeForThird).post(data);
        verify(dataChangeForThirdListener).dealWithEvent(data);
        verify(dataChangeListener, org.mockito.Mockito.never()).dealWithEvent(any());
    }
}

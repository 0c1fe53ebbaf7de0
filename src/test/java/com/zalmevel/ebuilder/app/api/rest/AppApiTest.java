/*
 * Boots the whole application on the fixed port 18084 and calls the app-facing REST beans directly
 * rather than over HTTP. It asserts the answers they give for an app id with no data behind it.
 * Some methods answer null, some give a successful result with empty or false data, and some give
 * a failed result; the assertions pin down which method does which.
 */
package com.zalmevel.ebuilder.app.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.app.api.rest.enums.AppCommonSearchEnum;
import com.zalmevel.ebuilder.app.api.rest.util.AppCacheUtil;
import com.zalmevel.ebuilder.app.api.rest.vo.AppCommonSearchParams;
import com.zalmevel.ebuilder.common.module.app.dto.AppDto;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The app API as the program serves it: no other server of this repository implements these interfaces, so the
 * beans are the parts' default implementations and answer what they compute, whatever app id is asked for.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = "server.port=18084")
@AutoConfigureMockMvc
class AppApiTest {

    /**
     * Every assertion below expects the no-data answer for this id.
     */
    private static final long NO_SUCH_APP = 987654321L;

    @Autowired
    private AppRest appRest;

    @Autowired
    private AppCommonRest appCommonRest;

    @Autowired
    private AppMenuRest appMenuRest;

    @Autowired
    private TenantRest tenantRest;

    @Autowired
    private AppAIRest appAIRest;

    @Autowired
    private AppCacheUtil appCacheUtil;

    @Test
    void appRestAnswersWithoutAnAppServer() {
        assertNull(appRest.info(NO_SUCH_APP));
        // Status true with data false means the call succeeded but grants no edit right.
        WeaResult<Boolean> right = appRest.checkEditRight(NO_SUCH_APP, 1L, "t1");
        assertTrue(right.isStatus());
        assertFalse(right.getData());
        // Unlike checkEditRight, listAll reports a failed result, with the message "fail".
        WeaResult<?> all = appRest.listAll("t1", "admin", "crm", 0, 1L);
        assertFalse(all.isStatus());
        assertEquals("fail", all.getMsg());
        assertFalse(appRest.updatePublishEnabled(NO_SUCH_APP, 1, 1L, "t1").getData());
    }

    @Test
    void watermarkOfAnAppWithoutOneIsNull() {
        assertNull(appCacheUtil.getWatermark(NO_SUCH_APP, 5L, "PAGE", "t1"));
        // A negative id gets the same null answer as an unknown one.
        assertNull(appCacheUtil.getWatermark(-1L, 5L, "PAGE", "t1"));
    }

    @Test
    void commonSearchMenuTenantAndAiDefaults() {
        AppCommonSearchParams params = new AppCommonSearchParams(NO_SUCH_APP, "crm", AppCommonSearchEnum.FORM, 1L, 10L, null);
        // searchByName answers null itself, while searchById answers a successful result holding
        // an empty list.
        assertNull(appCommonRest.searchByName(params));
        assertTrue(appCommonRest.searchById(params).getData().isEmpty());
        assertEquals(0, appCommonRest.getResourceUsedCount("t1").getData());
        assertNull(appMenuRest.listCombinations(NO_SUCH_APP, TerminalType.PC));
        assertNull(tenantRest.queryRight("t1"));
        // An empty AppDto gives a failed result carrying code 500, not an exception.
        WeaResult<Long> created = appAIRest.createApp(new AppDto());
        assertFalse(created.isStatus());
        assertEquals(500, created.getCode());
    }
}

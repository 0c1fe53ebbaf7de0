package com.zalmevel.ebuilder.form.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.enums.EbInstallerHandleServiceEnum;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The form service's last step of an app import (006 form/installer, EbCommonFormPostHandleServiceImpl).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormInstallerJobsTest {

    private static final String TENANT = "fin" + System.currentTimeMillis();

    @Autowired
    private EbCommonFormPostHandleServiceImpl postHandleService;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void importedListsWithoutMembersGetTheEveryoneMayViewPermissionOnce() {
        long bare = IdGenerator.generate();
        long shared = IdGenerator.generate();
        jdbc.update("insert into ebdf_list (id, tenant_key, creator, delete_type) values (?, ?, 7, 0), (?, ?, 7, 0)", bare, TENANT, shared, TENANT);
        jdbc.update("insert into ebdf_list_permission (id, tenant_key, list_id, org_type, delete_type) values (?, ?, ?, 'user', 0)",
                IdGenerator.generate(), TENANT, shared);
        Map<Object, Object> listIds = new HashMap<>(Map.of(1L, bare, 2L, shared));
        Map<String, Map<String, Map<Object, Object>>> serverIdMap = new HashMap<>();
        serverIdMap.put(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName(), new HashMap<>(Map.of("ebdf_list", listIds)));
        PostProcessContext context = new PostProcessContext();
        context.setServerIdMap(serverIdMap);
        context.setTenantKey(TENANT);

        postHandleService.postHandle(context);
        postHandleService.postHandle(context);

        List<Map<String, Object>> rows = jdbc.queryForList(
                "select list_id, org_type, creator from ebdf_list_permission where tenant_key = ? order by org_type", TENANT);
        assertEquals(2, rows.size(), rows.toString());
        assertEquals(bare, ((Number) rows.get(0).get("list_id")).longValue());
        assertEquals("all", rows.get(0).get("org_type"));
        assertEquals(7L, ((Number) rows.get(0).get("creator")).longValue());
    }
}

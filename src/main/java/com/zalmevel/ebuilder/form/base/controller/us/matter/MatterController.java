/*
 * Serves a POST endpoint, reachable under several form path prefixes, that returns the matters
 * related to a form object within the caller's tenant. Spring binds the request body to the nested
 * QueryParam. The handler reads only its entity id and item key, takes the tenant key from the
 * current user in UserContext, and passes all three to MatterService. The service result comes
 * back wrapped as a successful WeaResult.
 */
package com.zalmevel.ebuilder.form.base.controller.us.matter;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.matters.MatterService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Eight path patterns, with or without the app segment, appId and objId, map to the same handler;
 * queryMatters binds none of these path variables.
 */
@RestController
@RequestMapping(value = { "/api/ebuilder/form/{objId}", "/api/app/ebuilder/form/{objId}",
		"/api/ebuilder{appId}/form/{objId}", "/api/app/ebuilder{appId}/form/{objId}",

		"/api/ebuilder/form", "/api/app/ebuilder/form", "/api/ebuilder{appId}/form", "/api/app/ebuilder{appId}/form" })
public class MatterController {


    @Autowired
    private MatterService matterService;
    @Autowired
    private DataDao dataDao;

    // Spring fills this body through its setters; module, id and projectIds are accepted in the
    // JSON, but queryMatters reads only entityId and itemKey.
    private static class QueryParam{
        private Long entityId;

        private String module;
        private String itemKey;
        private String id;

        private List<Long> projectIds;
        public List<Long> getProjectIds() {
            return projectIds;
        }

        public void setProjectIds(List<Long> projectIds) {
            this.projectIds = projectIds;
        }

        public Long getEntityId() {
            return entityId;
        }

        public void setEntityId(Long entityId) {
            this.entityId = entityId;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getItemKey() {
            return itemKey;
        }

        public void setItemKey(String itemKey) {
            this.itemKey = itemKey;
        }

    }

    @PostMapping("/queryMatters")
    public WeaResult<Object> queryMatters(@RequestBody QueryParam queryParam) {
        SimpleEmployee user = UserContext.getCurrentUser();
        Long objectId = queryParam.getEntityId();
        // The item key goes to the service as the target module, and the entity id as the form
        // object id.
        String targetModule = queryParam.getItemKey();
        // 	根据表单对象id查询数据，不根据数据id查询
        return WeaResult.success(matterService.queryRelevancesV1(targetModule, objectId, user.getTenantKey()));
    }
}

/*
 * Exposes permission-checked GET endpoints that repair historical form data: menu button and
 * button action sync, file rights, ESB button actions, and system field and index backfill for
 * object tables. Button, file and ESB calls run on the request thread and return the helper's
 * result. The field backfills are handed to the shared form thread pool and return success at
 * once, so the response says nothing about how the work ended. A static progress object can be
 * polled, and one endpoint writes a static flag on SyncHisObjFieldUtil.
 */
package com.zalmevel.ebuilder.form.sdk.controller.bs.history;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjSystemFieldInitUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKey;
import com.zalmevel.ebuilder.form.entity.SyncObjFieldWithoutDataProgress;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = false)
@RestController
@RequestMapping("/api/bs/ebuilder/form/synchistory")
public class SyncHistoryController {

    /**
     * One instance is shared by every request and thread; the progress endpoint returns this same
     * object, so callers see whatever state it holds at that moment.
     */
    public static SyncObjFieldWithoutDataProgress progress = new SyncObjFieldWithoutDataProgress();

    @Autowired
    private SyncHisButtonUtil syncHisButtonUtil;

    @Autowired
    private SyncHistoryUtil syncHistoryUtil;

    @Autowired
    private SyncHisObjFieldUtil syncHisObjFieldUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private ObjSystemFieldInitUtil objSystemFieldInitUtil;

    /**
     * 此接口主要用于同步历史菜单消息按钮数据
     */
    @GetMapping("/syncbutton")
    public WeaResult syncButton(@RequestParam("buttonkey") String buttonKey, @RequestParam("buttonName") String buttonName, @RequestParam(value = "enable", required = false) String enable) {
        // Spring already rejects a missing required parameter, so this check catches empty values
        // and unknown keys; for example buttonkey=abc, if not in ButtonKey.BUTTON_KEY, gets a
        // failure made of the localized label plus the parameter names.
        if (StringUtils.isNotEmpty(buttonKey) && StringUtils.isNotEmpty(buttonName) && ButtonKey.BUTTON_KEY.contains(buttonKey)) {
            return syncHisButtonUtil.syncButton(buttonKey, buttonName, enable);
        } else {
            return WeaResult.fail(SystemEnv.getHtmlLabelName(190498L, "需要传入") + "buttonkey buttonName", true);
        }
    }

    /**
     * 各个按钮的按钮动作同步
     */
    @GetMapping("/syncbuttonAction")
    public WeaResult syncbuttonAction(@RequestParam("buttonkey") String buttonKey, @RequestParam("buttonName") String buttonName) {
        // Same validation as syncButton, but there is no enable parameter on this path.
        if (StringUtils.isNotEmpty(buttonKey) && StringUtils.isNotEmpty(buttonName) && ButtonKey.BUTTON_KEY.contains(buttonKey)) {
            return syncHisButtonUtil.syncButtonAction(buttonKey, buttonName);
        } else {
            return WeaResult.fail(SystemEnv.getHtmlLabelName(190498L, "需要传入") + "buttonkey buttonName", true);
        }
    }

    /**
     * 此接口主要修改历史数据的施行重构的数据文件权限问题主要是主人权限角色权限
     */
    @GetMapping("/syncFileRight")
    public WeaResult syncbuttonAction() {
        return syncHistoryUtil.syncFileRight();
    }

    /**
     * 此接口主要修改历史数据的动作已删除，数据动作未删除
     */
    @GetMapping("/syncButtonEsbAction")
    public WeaResult syncButtonEsbAction() {
        return syncHistoryUtil.syncButtonEsbAction();
    }

    /**
     * 同步状态--物理表历史数据固定字段补齐
     */
    @GetMapping("/syncObjField")
    public WeaResult syncObjField() {
        // The work runs on a pool thread, so the success returned below only means the task was
        // queued.
        EbuilderFormThreadPoolConfig.getThreadPool().execute(()->{
            try {
            // The table-to-field map from this step is what the index step uses, so the two calls
            // must stay in this order.
            Map<String, List<String>> tableName2SystemFields = syncHisObjFieldUtil.syncHisObjSystemFields();
            // 同步状态--历史表索引补齐
            syncHisObjFieldUtil.syncHisObjSystemFieldIndex(tableName2SystemFields);
            } finally {
                // Clears the data-source route on the pooled thread so that a later task reusing
                // the thread does not inherit it.
                RouteDSThreadLocal.getRouteThreadLocal().remove();
            }
        });
        return WeaResult.success(true);
    }

    /**
     * 同步历史对象表已有数据
     */
    @GetMapping("/syncHisObjSystemFieldDatas")
    public WeaResult syncHisObjSystemFieldDatas(@RequestParam(required = false) Long objId, @RequestParam(required = false) String tableName) {
        // Either parameter may be null; both are passed to the helper unchanged, and the call
        // returns before the sync finishes.
        EbuilderFormThreadPoolConfig.getThreadPool().execute(()-> {
            syncHisObjFieldUtil.syncHisObjSystemFieldDatas(objId, tableName);
        });

        return WeaResult.success(true);
    }

    @GetMapping("/setSyncObjFieldTaskStatus/{status}")
    public WeaResult setSyncObjFieldTaskStatus(@PathVariable String status) {
        // parseBoolean gives true only for "true" in any letter case; any other value, such as "1"
        // or "yes", sets the flag to false, and the response echoes the value stored.
        SyncHisObjFieldUtil.goOn = Boolean.parseBoolean(status);
        return WeaResult.success(SyncHisObjFieldUtil.goOn);
    }

    /**
     * 同步状态--物理表历史数据固定字段补齐，不同步系统字段中的数据（人员附件等）
     */
    @GetMapping("/syncObjFieldWithoutData")
    public WeaResult syncObjFieldWithoutData() {
        EbuilderFormThreadPoolConfig.getThreadPool().execute(() -> {
            // 路由到全部数据源
            RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
            try {
                // The false argument is the only difference from syncObjField: fields are added
                // without filling in data such as people or attachments.
                Map<String, List<String>> tableName2SystemFields = syncHisObjFieldUtil.syncHisObjSystemFields(false);
                // 同步状态--历史表索引补齐
                syncHisObjFieldUtil.syncHisObjSystemFieldIndex(tableName2SystemFields);
            } finally {
                RouteDSThreadLocal.getRouteThreadLocal().remove();
            }
        });
        return WeaResult.success(true);
    }

    /**
     * 对新建流程删除后再次建立的按钮进行刷新
     */
    @GetMapping("/refreshButtonWithObjOrAppId")
    public WeaResult<List<Long>> refreshButtonWithObjOrAppId(@RequestParam(required = false) Long objId, @RequestParam(required = false) Long appId) {
        // The caller from the request context is passed on because the helper runs on this thread;
        // objId and appId are both optional.
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(syncHisButtonUtil.refreshButtonWithObjOrAppId(objId, appId, user));
    }

    @GetMapping("/syncObjFieldWithoutData/progress")
    public WeaResult syncObjFieldWithoutDataProgress() {
        return WeaResult.success(progress);
    }

    @GetMapping("/syncObjFieldWithoutData/obj/{objId}")
    public WeaResult syncObjFieldWithoutDataByObj(@PathVariable Long objId) {
        // Looks the object up under the current tenant's key, then returns the system field list
        // the init helper builds for it with data filling turned off.
        Obj obj = objDao.selectByPrimaryKey(objId, UserUtils.getCurrentTenantKey());
        List<String> systemFields = objSystemFieldInitUtil.createSystemFields(obj, false);
        return WeaResult.success(systemFields);
    }

}

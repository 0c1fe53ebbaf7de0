/*
 * Applies base, permission, button, comment and import/export settings to a list of form objects
 * in one request, and reports how each section ended. save first checks that each optional section
 * parses into its own entity type, and fails at once naming the first section that does not. It
 * then converts the whole body to BatchSettingVo and hands one task per section to
 * CompletableFutureUtil. Each task records success or failure through BatchSettingUtils under a
 * random progress key. save returns that key, and getProgress later reads it back for every
 * BatchSettingEnum section.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.batchsetting;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.ebform.blc.obj.EbFormObjBatchSetComponent;
import com.zalmevel.ebuilder.form.base.entity.batchsetting.BatchSettingVo;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonBatchSetting;
import com.zalmevel.ebuilder.form.base.entity.impExp.BatchImpExpSetting;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjMultilingual;
import com.zalmevel.ebuilder.form.base.enums.BatchSettingEnum;
import com.zalmevel.ebuilder.form.base.service.comment.EbuilderCommentConfigService;
import com.zalmevel.ebuilder.form.base.service.impExp.ImpExpService;
import com.zalmevel.ebuilder.form.base.service.permission.config.BatchPermissionTempService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.batchsetting.BatchSettingUtils;
import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.comment.entity.request.CommentConfigRequest;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = true)
@RequestMapping("/api/bs/ebuilder/form/batchSetting")
@RestController
public class BatchSettingController {

    private static final Logger log = LoggerFactory.getLogger(BatchSettingController.class);

    @Autowired
    private EbFormObjBatchSetComponent ebFormObjBatchSetComponent;
    @Autowired
    private ImpExpService impExpService;
    @Autowired
    private BatchPermissionTempService batchPermissionTempService;
    /**
     * The qualifier names the exact ButtonService bean to inject, so the button updates go to that
     * implementation.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;
    @Autowired
    private EbuilderCommentConfigService ebuilderCommentConfigService;

    /**
     * The sections are checked in this order: batchBase, batchButton, batchComment, batchImpExp. A
     * malformed batchButton, for example, returns a failure prefixed with that section before any
     * task is queued. batchAuth gets no check here, because it stays a raw JSONObject.
     */
    @PostMapping("/save")
    public WeaResult save(@RequestBody JSONObject json) {
        try {
            // The parsed object is thrown away. The call only proves the section deserializes, so
            // a bad section is reported by name rather than only through the generic whole-body
            // parse below.
            if (json.getJSONObject(BatchSettingEnum.batchBase.toString()) != null) {
                JSONObject.parseObject(json.getJSONObject(BatchSettingEnum.batchBase.toString()).toJSONString(), ObjMultilingual.class);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return WeaResult.fail(BatchSettingEnum.batchBase + ":" + e.getMessage(), e);
        }

        try {
            if (json.getJSONArray(BatchSettingEnum.batchButton.toString()) != null) {
                JSONObject.parseArray(json.getJSONArray(BatchSettingEnum.batchButton.toString()).toJSONString(), ButtonBatchSetting.class);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return WeaResult.fail(BatchSettingEnum.batchButton + ":" + e.getMessage(), e);
        }

        try {
            if (json.getJSONObject(BatchSettingEnum.batchComment.toString()) != null) {
                JSONObject.parseObject(json.getJSONObject(BatchSettingEnum.batchComment.toString()).toJSONString(), CommentConfigRequest.class);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return WeaResult.fail(BatchSettingEnum.batchComment + ":" + e.getMessage(), e);
        }

        try {
            if (json.getJSONObject(BatchSettingEnum.batchImpExp.toString()) != null) {
                JSONObject.parseObject(json.getJSONObject(BatchSettingEnum.batchImpExp.toString()).toJSONString(), BatchImpExpSetting.class);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return WeaResult.fail(BatchSettingEnum.batchImpExp + ":" + e.getMessage(), e);
        }
        BatchSettingVo batchSettingVo;
        try {
            // This parse builds the object the tasks read from. If it fails, the message carries
            // no section prefix.
            batchSettingVo = JSONObject.parseObject(json.toJSONString(), BatchSettingVo.class);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return WeaResult.fail(e.getMessage(), e);
        }
        // The user is read once here, on the request thread, and passed explicitly to
        // CompletableFutureUtil and to each service call below.
        SimpleEmployee user = UserContext.getCurrentUser();
        List<Long> objIds = batchSettingVo.getObjIds();
        // A random UUID makes each save's key distinct, such as "batchSetting_" followed by the
        // UUID. All five tasks and later getProgress calls share this one key.
        String progressKey = "batchSetting_" + UUID.randomUUID();
        CompletableFutureUtil<Void> futureUtil = new CompletableFutureUtil<>("BatchSettingController", user);
        // Every task follows the same pattern. It binds the progress key and its section with
        // initThreadLocal first, so that the later success or fail call is recorded against that
        // section. On error it logs, records the message as the section's failure, and rethrows as
        // AppException.
        futureUtil.addRunnableFuture(() -> {
            try {
                BatchSettingUtils.initThreadLocal(progressKey, BatchSettingEnum.batchBase);
                ObjMultilingual batchBase = batchSettingVo.getBatchBase();
                // appId is read from the top level of the request and copied onto the base
                // settings before they are saved.
                batchBase.setAppId(batchSettingVo.getAppId());
                ebFormObjBatchSetComponent.batchSave(objIds, batchBase, user);
                BatchSettingUtils.success();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                BatchSettingUtils.fail(BatchSettingEnum.batchBase + " error:" + e.getMessage());
                throw new AppException(BatchSettingEnum.batchBase + " error:" + e.getMessage());
            }
        });

        futureUtil.addRunnableFuture(() -> {
            try {
                // The permission settings reach the service as the raw JSONObject. Because save
                // never pre-validated them, a bad shape only shows up as this section's failure in
                // progress.
                BatchSettingUtils.initThreadLocal(progressKey, BatchSettingEnum.batchAuth);
                JSONObject batchAuth = batchSettingVo.getBatchAuth();
                batchPermissionTempService.batchAuth(objIds, batchAuth, user);
                BatchSettingUtils.success();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                BatchSettingUtils.fail(BatchSettingEnum.batchAuth + " error:" + e.getMessage());
                throw new AppException(BatchSettingEnum.batchAuth + " error:" + e.getMessage());
            }
        });

        futureUtil.addRunnableFuture(() -> {
            try {
                BatchSettingUtils.initThreadLocal(progressKey, BatchSettingEnum.batchButton);
                List<ButtonBatchSetting> batchButton = batchSettingVo.getBatchButton();
                buttonService.batchUpdateButtons(batchButton, objIds, user);
                BatchSettingUtils.success();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                BatchSettingUtils.fail(BatchSettingEnum.batchButton + " error:" + e.getMessage());
                throw new AppException(BatchSettingEnum.batchButton + " error:" + e.getMessage());
            }
        });

        futureUtil.addRunnableFuture(() -> {
            try {
                BatchSettingUtils.initThreadLocal(progressKey, BatchSettingEnum.batchComment);
                CommentConfigRequest batchCommentSetting = batchSettingVo.getBatchCommentSetting();
                ebuilderCommentConfigService.batchSaveCommentConfig(batchCommentSetting, objIds, user);
                BatchSettingUtils.success();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                BatchSettingUtils.fail(BatchSettingEnum.batchComment + " error:" + e.getMessage());
                throw new AppException(BatchSettingEnum.batchComment + " error:" + e.getMessage());
            }
        });

        futureUtil.addRunnableFuture(() -> {
            try {
                BatchSettingUtils.initThreadLocal(progressKey, BatchSettingEnum.batchImpExp);
                BatchImpExpSetting batchImpExp = batchSettingVo.getBatchImpExp();
                // Unlike the other tasks, this one does not use the captured user. It looks up the
                // employee inside the task through UserUtils.
                impExpService.batchSetting(batchImpExp, objIds, UserUtils.getCurrentEmp());
                BatchSettingUtils.success();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                BatchSettingUtils.fail(BatchSettingEnum.batchImpExp + " error:" + e.getMessage());
                throw new AppException(BatchSettingEnum.batchImpExp + " error:" + e.getMessage());
            }
        });

        // The client polls getProgress with this key to learn how each section ended.
        return WeaResult.success(MapUtil.constructMap("progressKey", progressKey));
    }

    /**
     * Sections are read in BatchSettingEnum declaration order. The first one whose status is false
     * ends the call with that section's message alone. Only when every section reports true does
     * the response map each section name to its StatusMsg.
     */
    @GetMapping("/getProgress")
    public WeaResult getProgress(String progressKey) {
        Map<String, Object> result = new HashMap<>();
        for (BatchSettingEnum batchSettingEnum : BatchSettingEnum.values()) {
            StatusMsg statusMsg = BatchSettingUtils.getCache(progressKey, batchSettingEnum);
            if (!statusMsg.getStatus()) {
                return WeaResult.fail(statusMsg.getMsg(), true);
            }
            result.put(batchSettingEnum.toString(), statusMsg);
        }
        return WeaResult.success(result);
    }
}

/*
 * Manages distributions and their sources, write scopes, uploaded portrait images, the public
 * mailbox list and image captcha lookups through REST endpoints. Most handlers read the current
 * user from UserContext and delegate to DistributeService. Records created here get third-party
 * flag 1 before they reach the service. Images go to FileUploadService, the mailbox list comes
 * from a remote email service, and captcha values are read straight from BaseCache, so each
 * collaborator serves its own endpoints.
 */
package com.zalmevel.ebuilder.form.base.controller.fs.distribute;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.entity.distribute.ImageBase;
import com.zalmevel.ebuilder.form.base.entity.distribute.WriteScopeVo;
import com.zalmevel.ebuilder.form.base.service.distribute.DistributeService;
import com.zalmevel.ebuilder.form.common.entity.common.KeyValue;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeMul;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeSourceMul;
import com.zalmevel.ebuilder.form.common.service.EbuilderFormEmailService;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.FileUploadService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = true)
@RestController
@RequestMapping({"/api/ebuilder/form/fs/distribute", "/api/ebuilder{appId}/form/fs/distribute"})
public class DistributefsController {
    private static final Logger log = LoggerFactory.getLogger(DistributefsController.class);

    // Only getImgCode reads from this cache, and no endpoint writes to it.
    @Autowired
    private BaseCache baseCache;
    // Used only by saveBase64Img to store decoded image data.
    @Autowired
    private FileUploadService fileUploadService;
    @Autowired
    private DistributeService distributeService;
    // The email service is resolved remotely in RPC group "ebuildertask" rather than injected
    // locally, and it serves only the mailbox dropdown.
    @RpcReference(group = "ebuildertask")
    private EbuilderFormEmailService ebuilderFormEmailService;

    /**
     * 新增分享
     */
    @PostMapping("/addDistribute")
    public WeaResult addDistribute(@RequestBody Distribute distribute){
        SimpleEmployee user = UserContext.getCurrentUser();
        // Whatever the client sends for these two fields is overwritten, so a distribution created
        // here is always stored as non-default ("0") with third-party flag 1.
        distribute.setIsDefault("0");
        distribute.setThirdPartyFlag(1);
        return WeaResult.success(distributeService.addDistribute(distribute,user));
    }

    /**
     * 查询分享列表
     */
    @GetMapping("/getDistributes")
    public WeaResult getDistributes(Long objId){
        SimpleEmployee user = UserContext.getCurrentUser();
        // objId has no annotation, so it is an optional query parameter and reaches the service as
        // null when omitted.
        return WeaResult.success(distributeService.getDistributesByObjId(objId,1,user));
    }

    @PostMapping("/addOrUpdateSource")
    public WeaResult addOrUpdateSource(@RequestBody DistributeSourceMul distributeSource){
        SimpleEmployee user = UserContext.getCurrentUser();
        // Only new sources, those with an empty id, are stamped with flag 1, while updates keep
        // whatever flag the body carries.
        if(Util.isEmpty(distributeSource.getId())) {
            distributeSource.setThirdPartyFlag(1);
        }
        return WeaResult.success(distributeService.addOrUpdateSource(distributeSource,user));
    }

    @PostMapping("/batchAddOrUpdateSource")
    public WeaResult batchAddOrUpdateSource(@RequestBody List<DistributeSourceMul> distributeSources){
        SimpleEmployee user = UserContext.getCurrentUser();
        // Each source is saved by its own service call and each return value is discarded. An
        // empty list makes no calls and still reports success.
        for(DistributeSourceMul distributeSource : distributeSources) {
            if(Util.isEmpty(distributeSource.getId())) {
                distributeSource.setThirdPartyFlag(1);
            }
            distributeService.addOrUpdateSource(distributeSource,user);
        }
        // The response carries only the localized completion label with "！" appended and gives no
        // per-item results.
        return WeaResult.success(SystemEnv.getHtmlLabelName(190389L,"处理完成")+"！");
    }

    /**
     * 删除分享
     */
    @GetMapping("/delete")
    public WeaResult delete(Long id){
        SimpleEmployee user = UserContext.getCurrentUser();
        // id is an optional query parameter and may be null when omitted, so the service alone
        // decides what happens with it.
        distributeService.delete(id,user);
        return WeaResult.success(SystemEnv.getHtmlLabelName(190029L,"删除成功")+"！");
    }

    /**
     * 更新分享
     */
    @PostMapping("/updateDistribute")
    public WeaResult updateDistribute(@RequestBody DistributeMul distribute){
        SimpleEmployee user = UserContext.getCurrentUser();
        // Any value from the update is ignored, and the client receives only a fixed localized
        // message.
        distributeService.updateDistribute(distribute,user);
        return WeaResult.success(SystemEnv.getHtmlLabelName(190386L,"更新成功")+"！");
    }
    /**
     * 保存写入的范围字段
     */
    @PostMapping("/saveWriteScope")
    public WeaResult saveWriteScope(@RequestBody WriteScopeVo writeScopeVo){
        SimpleEmployee user = UserContext.getCurrentUser();
        // Unlike update and delete, this endpoint returns the service's result to the client.
        return WeaResult.success(distributeService.saveWriteScope(writeScopeVo,user));
    }
    /**
     * 获取分发当前写入的范围字段
     */
    @GetMapping("/getWriteScope")
    public WeaResult getWriteScope(Long distributeId){
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(distributeService.getWriteScope(distributeId,user));
    }

    /**
     * 保存Base64格式人像
     * @param imgBase ImageBase
     * @return WeaResult
     */
    @RequestMapping("/saveBase64Img")
    public WeaResult saveBase64Img(@RequestBody ImageBase imgBase) throws Exception {
        String imgStr = imgBase.getImgStr();
        String fileName = imgBase.getName();
        String fileType = imgBase.getType();
        SimpleEmployee user = UserContext.getCurrentUser();
        // If either the name or the type is blank, both are replaced. For example, name "a.png"
        // with an empty type becomes the localized label plus ".jpg" with type "image/jpeg", so a
        // supplied name is dropped too.
        if(StringUtils.isEmpty(fileName)||StringUtils.isEmpty(fileType)){
            fileName = SystemEnv.getHtmlLabelName(190387L,"外部分发头像")+".jpg";
            fileType = "image/jpeg";
        }
        try {
            // The second argument is the current time in milliseconds rendered as a string, and
            // the third is the fixed module string "ebuilderform".
            RemoteUploadParam param = new RemoteUploadParam(fileName,
                    Util.null2String(DateUtils.getCurrentTimestamp().getTime()), "ebuilderform");
            // The base64 text is uploaded as given and attributed to the current employee's id.
            FileObj fileObj = fileUploadService.uploadLocalFileWithBase64(imgStr,
                    user.getEmployeeId(), fileType, param);
            return WeaResult.success(fileObj);
        }
        catch(Exception e){
            // Exceptions are logged and swallowed here, so control falls through to the failure
            // response below rather than propagating.
            log.error("err",e);
        }
        // Reached only when the upload threw. It answers with a localized failure message and
        // false instead of an error status.
        return WeaResult.fail(SystemEnv.getHtmlLabelName(190388L,"图片保存失败")+"！",false);
    }

    /**
     * 获取邮件公共邮箱下拉列表
     */
    @GetMapping("/getMailPublicAccountList")
    public WeaResult getMailPublicAccountList(){
        SimpleEmployee user = UserContext.getCurrentUser();
        // The mailbox list is fetched by a remote call scoped by both the employee id and the
        // tenant key, and the key-value pairs are returned unchanged.
        List<KeyValue> keyValues = ebuilderFormEmailService.getMailPublicAccountList(
                    user.getEmployeeId(),user.getTenantKey());
        return WeaResult.success(keyValues);
    }

    /**
     * 获取分发来源
     * @return 分发来源 list
     */
    @GetMapping("/getSourceList")
    public WeaResult getSourceList(String sourceTitle){
        SimpleEmployee user = UserContext.getCurrentUser();
        // sourceTitle is optional and reaches the service as null when omitted.
        return WeaResult.success(distributeService.getSourceList(sourceTitle, user));
    }

    /**
     * 删除分发来源
     * @param id id
     * @return WeaResult
     */
    @GetMapping("/deleteSource")
    public WeaResult deleteSource(Long id){
        SimpleEmployee user = UserContext.getCurrentUser();
        // As with distribution delete, the outcome is not returned, and a call that does not throw
        // always reports completion.
        distributeService.deleteSource(id, user);
        return WeaResult.success(SystemEnv.getHtmlLabelName(190390L,"刪除完成")+"!");
    }

    /**
     * 获取默认分发来源
     * @return DistributeSource
     */
    @GetMapping("/getDefaultSource")
    public WeaResult getDefaultSource(){
        SimpleEmployee user = UserContext.getCurrentUser();
        // Only the tenant key is passed, so the default source depends on the tenant and not on
        // the individual user.
        return WeaResult.success(distributeService.getDefaultSource(user.getTenantKey()));
    }

    /**
     * 从缓存读取图片验证码对应的值
     */
    @GetMapping("/getImgCode")
    public WeaResult getImgCode(String imgCode, String dynamicKey){
        // The key is "distribute_" + dynamicKey + "_" + imgCode in region "EBUILDER_FORM". For
        // example, dynamicKey "k1" and imgCode "ab12" give "distribute_k1_ab12", and an omitted
        // dynamicKey concatenates as "distribute_null_ab12".
        String imgKey = Util.null2String(baseCache.get("EBUILDER_FORM",
                "distribute_" + dynamicKey + "_" + imgCode));
        // No user is read here. The cached value for the given key is returned after passing
        // through Util.null2String.
        return WeaResult.success(imgKey);
    }
}

/*
 * Gatekeeps and adapts form access through external share links. checkValidity and checkAuthRight
 * decide whether a share can be opened, and they write a code, desc and status into the caller's
 * result map. getAuthId issues a time-stamped encrypted token, and checkAuthId accepts that token
 * for 24 hours. The request-facing methods read isExtShare, externalShareId, authId and externalId
 * from a parameter map and reject requests whose token fails. They then resolve the acting user
 * through getCorrectUser, which falls back to a default external user tied to the share's creator,
 * fill field read/write rights through the field-auth service, and post-process layouts to hide
 * EntityTag components.
 */
package com.zalmevel.ebuilder.form.externalShare;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.BrowserParam;
import com.zalmevel.common.component.browser.rest.CommonBrowserService;
import com.zalmevel.common.form.core.dto.FormViewDto;
import com.zalmevel.common.form.dto.layout.FormLayoutVersionDto;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.param.FormDataParam;
import com.zalmevel.common.form.param.FormParam;
import com.zalmevel.common.form.util.EncryptionUtils;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.hrm.transformation.HrmEmployeeTransProcessor;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.form.base.dao.field.FormFieldAuthDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.field.FormFieldAuthService;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShare;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShareType;
import com.zalmevel.ebuilder.form.common.entity.field.FormFieldAuth;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.rpc.HrmRemoteExternalRPCService;
import com.zalmevel.framework.util.JsonUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExternalShareUtil {
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private HrmEmployeeTransProcessor hrmEmployeeTransProcessor;
    @Autowired
    private ExternalShareService externalShareService;
    @Autowired
    private FormFieldAuthService formFieldAuthService;
    @Autowired
    private FormFieldAuthDao formFieldAuthDao;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private DataService dataService;
    @Autowired
    private CommonBrowserService commonBrowserService;
    @Autowired
    private HrmRemoteExternalRPCService hrmRemoteExternalRPCService;

    /**
     * Looks up display names for external contact ids through the hrm browser service in one batch
     * call. A null or empty id list returns an empty list without any call. When the service
     * returns nothing under the external key, the result is also empty. Otherwise there is one map
     * per input id, in input order, holding externalId and, only when the browser found that id,
     * name. Collectors.toMap throws IllegalStateException if two returned entities share a dataId.
     */
    public List<Map<String,String>> getExternalInfo(List<String> ids,SimpleEmployee user){
        if(Util.isEmpty(ids)){
            return new ArrayList<>();
        }
        List<Map<String,String>> result=new ArrayList<>();
        List<BrowserParam> paramList=new ArrayList<>();
        BrowserParam param=new BrowserParam();
        param.setModule("hrm");
        param.setFromModule("ebuilderform");
        param.setBrowserType("external");
        param.setDataIds(ids);
        param.setUser(user);
        paramList.add(param);
        Map<String, List<BrowserEntity>> stringListMap = commonBrowserService.queryBrowserByParam(paramList);
        if(Util.isNotEmpty(stringListMap)&&Util.isNotEmpty(stringListMap.get("external"))) {
            List<BrowserEntity> externalList = stringListMap.get("external");
            Map<String, BrowserEntity> browserEntityMap = externalList.stream().collect(Collectors.toMap(BrowserEntity::getDataId, e -> e));
            for (String externalId : ids) {
                Map<String, String> map = new HashMap<>();
                map.put("externalId", externalId);
                BrowserEntity browserEntity = browserEntityMap.get(externalId);
                if (Util.isNotEmpty(browserEntity)) {
                    map.put("name", browserEntity.getContent());
                }
                result.add(map);
            }
        }
        return result;
    }



    /**
     * 构造用户
     * @return
     */
    public SimpleEmployee constructUser(String tenantKey){
        // Builds a bare guest user: only the localized guest label as username and the tenant key
        // are set, and no employee id.
        SimpleEmployee user = new SimpleEmployee();
        user.setUsername(SystemEnv.getHtmlLabelName(189940,"游客"));
        user.setTenantKey(tenantKey);
        return user;
    }

    /**
     * 如果没有对应的外部用户，使用具有创建人对应空间的外部用户替代处理
     * @param tenantKey
     * @param userId
     * @return
     */
    public SimpleEmployee constructUser(String tenantKey,Long userId) {
        // Delegates to the hrm remote service, which looks up or initializes a default external
        // user keyed by tenant and userId; the deprecated overloads pass null for userId.
        return hrmRemoteExternalRPCService.queryAndInitDefaultExternal(tenantKey,userId);
    }

    /**
     * Returns a user acting in the share's tenant. A passed user whose tenant matches is kept.
     * Otherwise an externalId is converted from the employee cache only if isAllowedExternalId
     * accepts it for this share type, and if that yields no user, a default external user is built
     * from the share creator. The tenant key is overwritten on whatever user results, so a
     * converted cache user is reported under the share's tenant.
     */
    public SimpleEmployee getCorrectUser(EbExternalShare externalShare,String externalId,SimpleEmployee user){
        String tenantKey = externalShare.getTenantKey();
        if(user==null||!user.getTenantKey().equals(tenantKey)) {
            if(Util.isNotEmpty(externalId)&&isAllowedExternalId(externalShare,externalId)){
                HrmEmployeeComInfo info = comInfoCache.getCacheById(HrmEmployeeComInfo.class,externalId);
                user = hrmEmployeeTransProcessor.transToSimple(info);
            }
            if(user==null) {
                user = constructUser(tenantKey,externalShare.getCreator());
            }
        }
        user.setTenantKey(tenantKey);
        return user;
    }

    /**
     * WeChat-auth shares accept any external id. External-contact shares accept only ids in the
     * share's JSON list of longs, e.g. externalIds "[101,202]" accepts "202" but not "303". Every
     * other share type, and a contact share with no list, rejects.
     */
    private boolean isAllowedExternalId(EbExternalShare externalShare,String externalId){
        if(externalShare.getShareType()==EbExternalShareType.WECHAT_AUTH.getCode()){
            return true;
        }
        if(externalShare.getShareType()!=EbExternalShareType.EXTERNAL_CONTACT_AUTH.getCode()){
            return false;
        }
        if(Util.isEmpty(externalShare.getExternalIds())){
            return false;
        }
        Long id = Util.getLongValue(externalId);
        return JsonUtil.parseList(externalShare.getExternalIds(),Long.class).contains(id);
    }

    /**
     * Older variant that accepts any non-empty externalId without checking the share's type or id
     * list, and falls back to a default external user with no creator id.
     */
    @Deprecated
    public SimpleEmployee getCorrectUser(String tenantKey,String externalId,SimpleEmployee user){
        if(user==null||!user.getTenantKey().equals(tenantKey)) {
            if(Util.isNotEmpty(externalId)){
                HrmEmployeeComInfo info = comInfoCache.getCacheById(HrmEmployeeComInfo.class,externalId);
                user = hrmEmployeeTransProcessor.transToSimple(info);
            }
            if(user==null) {
                user = constructUser(tenantKey,null);
            }
        }
        user.setTenantKey(tenantKey);
        return user;
    }

    /**
     * Older variant that does not set the tenant key on the result. The fallback user is built
     * only when the user is still missing or from another tenant and checkAuthId passes for the
     * share id; otherwise the method can return null or a user from a different tenant.
     */
    @Deprecated
    public SimpleEmployee getCorrectUser(String tenantKey,String externalId,String externalShareId,String authId,SimpleEmployee user){
        if(user==null||!user.getTenantKey().equals(tenantKey)) {
            if(Util.isNotEmpty(externalId)){
                HrmEmployeeComInfo info = comInfoCache.getCacheById(HrmEmployeeComInfo.class,externalId);
                user = hrmEmployeeTransProcessor.transToSimple(info);
            }
            if((user==null||!user.getTenantKey().equals(tenantKey))&&checkAuthId(externalShareId,authId)){
                user = ExternalShareUtil.this.constructUser(tenantKey,null);
            }
        }
        return user;
    }

    /**
     * 隐藏分享链接密码
     * @param externalShare
     */
    public void hiddenExternalShare(EbExternalShare externalShare) {
        // Mutates the given share in place by clearing its private password; a null share is
        // ignored.
        if(Util.isNotEmpty(externalShare)) {
            externalShare.setPrivatePassword(null);
        }
    }
    /**
     * 隐藏分享链接密码
     * @param externalShares
     */
    public void hiddenExternalShares(List<EbExternalShare> externalShares) {
        // Null or empty lists are skipped; each element goes through hiddenExternalShare.
        if(Util.isNotEmpty(externalShares)) {
            for (EbExternalShare externalShare : externalShares) {
                hiddenExternalShare(externalShare);
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins: closed (sharing not enabled as 1, or
     * the target data deleted), then expired (due time before now), then WeChat-only types opened
     * from the PC terminal. Every outcome, including success, writes code, desc and status into
     * result. The deletion lookup runs on every call, before the enable flag is looked at.
     */
    public boolean checkValidity(EbExternalShare externalShare,String terminalType,Map<String,Object> result) {
        boolean isDeleteData = dataService.isDeleteData(externalShare.getDataId(), externalShare.getTenantKey());
        if(!Util.equals(externalShare.getEnableExternalShareType(),1)||isDeleteData){
            result.put("code", ExternalShareState.CLOSED.getCode());
            result.put("desc", ExternalShareState.CLOSED.getDesc());
            result.put("status",false);
            return false;
        }
        if(Util.isNotEmpty(externalShare.getDueTime())&&externalShare.getDueTime().before(DateUtils.getCurrentTimestamp())){
            result.put("code", ExternalShareState.OUT_DATE.getCode());
            result.put("desc", ExternalShareState.OUT_DATE.getDesc());
            result.put("status",false);
            return false;
        }
        // Both WeChat-auth and external-contact-auth shares are refused on the PC terminal type;
        // other terminal values pass this check.
        if((externalShare.getShareType()==EbExternalShareType.WECHAT_AUTH.getCode()||
                externalShare.getShareType()==EbExternalShareType.EXTERNAL_CONTACT_AUTH.getCode())&&"PC".equals(terminalType)){
            //仅微信环境使用
            result.put("code", ExternalShareState.WECHAT_ONLY.getCode());
            result.put("desc", ExternalShareState.WECHAT_ONLY.getDesc());
            result.put("status",false);
            return false;
        }
        result.put("code", ExternalShareState.SUCCESS.getCode());
        result.put("desc", ExternalShareState.SUCCESS.getDesc());
        result.put("status",true);
        return true;
    }

    /**
     * 检验权限
     * @return
     */
    public boolean checkAuthRight(EbExternalShare externalShare,String password,Long externalId,String terminalType,Map<String,Object> result){
        // 校验数据状态
        if(!checkValidity(externalShare,terminalType,result)){
            return false;
        }
        // After validity passes, the share type picks one extra test. A private share rejects only
        // when it has a password and the given one differs, so a private share with no password
        // opens without one. External-contact needs externalId in the share's JSON id list, and
        // WeChat-auth needs externalId to exist in the employee cache. Any other type passes. On a
        // type failure the result entries are overwritten with the specific code; on success they
        // keep the SUCCESS values checkValidity wrote.
        if(externalShare.getShareType()==EbExternalShareType.PRIVATE.getCode()){
            if(Util.isNotEmpty(externalShare.getPrivatePassword())&&!Util.equals(password, externalShare.getPrivatePassword())){
                result.put("code", ExternalShareState.PASSWORD_VERIFY_FAILED.getCode());
                result.put("desc", ExternalShareState.PASSWORD_VERIFY_FAILED.getDesc());
                result.put("status",false);
                return false;
            }
        } else if (externalShare.getShareType()==EbExternalShareType.EXTERNAL_CONTACT_AUTH.getCode()){
            if(Util.isEmpty(externalId)||Util.isEmpty(externalShare.getExternalIds())
                    ||!JsonUtil.parseList(externalShare.getExternalIds(),Long.class).contains(externalId)){
                result.put("code", ExternalShareState.NO_RIGHT.getCode());
                result.put("desc", ExternalShareState.NO_RIGHT.getDesc());
                result.put("status",false);
                return false;
            }
        }else if(externalShare.getShareType()==EbExternalShareType.WECHAT_AUTH.getCode()){
            if(Util.isEmpty(externalId)||comInfoCache.getCacheById(HrmEmployeeComInfo.class,externalId)==null){
                result.put("code", ExternalShareState.NO_RIGHT.getCode());
                result.put("desc", ExternalShareState.NO_RIGHT.getDesc());
                result.put("status",false);
                return false;
            }
        }
        return true;
    }

    /**
     * 查看是否有编辑的保存权限
     * @param externalShare
     * @return
     */
    public boolean checkDataEditRight(EbExternalShare externalShare){
        // Field auth rows are read by share id with target type externalShare. No rows means no
        // restriction, so editing is allowed. Otherwise one row with fieldWrite "1" is enough,
        // e.g. rows "0","1" give true and "0","0" give false.
        List<FormFieldAuth> fieldAuths = formFieldAuthDao.getByTargetIdAndType(Util.getLongValue(externalShare.getId()),"externalShare");
        if(Util.isEmpty(fieldAuths)){
            return true;
        }
        for (FormFieldAuth formFieldAuth : fieldAuths) {
            boolean haveWriteRight = "1".equals(formFieldAuth.getFieldWrite());
            if(haveWriteRight){
                return true;
            }
        }
        return false;
    }


    /**
     * 校验表单是否存在
     * @param objId
     * @return
     */
    public boolean checkFormExist(Long objId) {
        // A physical table counts as existing without any object lookup; otherwise the form exists
        // only when getObjById2 returns a non-empty object.
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        if(!isPhysical&&Util.isEmpty(objDao.getObjById2(objId))){
            return false;
        }
        return true;
    }

    /**
     * 重组表单属性数据
     * @param params
     * @param formLayout
     */
    public void dealGetFormLayoutByParams(FormParam params, FormLayoutVersion formLayout) {
        // Same as the user overload with a null user, so the user is resolved from the share.
        ExternalShareUtil.this.dealGetFormLayoutByParams(params,formLayout,null);
    }

    /**
     * 重组表单属性数据
     * @param params
     * @param formLayout
     */
    public void dealGetFormLayoutByParams(FormParam params, FormLayoutVersion formLayout,SimpleEmployee user) {
        // Acts only when customParam flags isExtShare. A missing share id, or an authId that fails
        // checkAuthId, throws AppException before any permission work. Without a passed user, the
        // share is loaded, and getCorrectUser with no externalId and no user yields a default
        // external user for the share creator. The field-auth service fills the read and write
        // maps, which then replace the layout's own maps.
        Map<String, Object> customParam = params.getCustomParam();
        boolean isExtShare = Util.getBooleanValue(Util.null2String(customParam.get("isExtShare")));
        String externalShareId = Util.null2String(customParam.get("externalShareId"));
        String authId = Util.null2String(customParam.get("authId"));
        if(isExtShare){
            if(Util.isEmpty(externalShareId)){
                throw new AppException(SystemEnv.getHtmlLabelName(151180,"参数错误！"));
            }
            if(!checkAuthId(externalShareId,authId)){
                throw new AppException(SystemEnv.getHtmlLabelName(151186,"非法权限的请求！"));
            }
            // 处理表单字段只读可编辑权限
            Map<Long,Boolean> fieldRead=new HashMap<>();
            Map<Long,Boolean> fieldWrite=new HashMap<>();
            List<String> noDisplayFields = new ArrayList<>();
            if(Util.isEmpty(user)) {
                EbExternalShare externalShare = externalShareService.getExternalShare(Long.valueOf(externalShareId),null);
                user = getCorrectUser(externalShare,null,null);
            }
            formFieldAuthService.setFormFieldAuth(params.getFormId(),null,null,false,false,externalShareId,"externalShare",user,fieldRead,fieldWrite,noDisplayFields);
            formLayout.setFieldReads(fieldRead);
            formLayout.setFieldWrites(fieldWrite);
        }
    }

    /**
     * 重组表单属性数据
     * @param params
     * @param formLayout
     * @param fieldRead 各字段的可见权限
     * @param fieldWrite 各字段的可编辑权限
     */
    @Deprecated
    public void dealGetFormLayoutByParamsForNew(FormParam params, Map<Long, Boolean> fieldRead, Map<Long, Boolean> fieldWrite, FormLayoutVersionDto formLayout) {
        // Passes a null user, so the user overload resolves it from the share.
        ExternalShareUtil.this.dealGetFormLayoutByParamsForNew(params,fieldRead,fieldWrite,formLayout,null);
    }

    /**
     * 重组表单属性数据
     * @param params
     * @param formLayout
     */
    public void dealGetFormLayoutByParamsForNew(FormParam params, Map<Long, Boolean> fieldRead,Map<Long, Boolean> fieldWrite, FormLayoutVersionDto formLayout,SimpleEmployee user) {
        // Follows the same checks and user resolution as dealGetFormLayoutByParams, but writes
        // permissions into the caller's fieldRead and fieldWrite maps instead of onto the layout;
        // the layout argument is not touched.
        Map<String, Object> customParam = params.getCustomParam();
        boolean isExtShare = Util.getBooleanValue(Util.null2String(customParam.get("isExtShare")));
        String externalShareId = Util.null2String(customParam.get("externalShareId"));
        String authId = Util.null2String(customParam.get("authId"));
        if(isExtShare){
            if(Util.isEmpty(externalShareId)){
                throw new AppException(SystemEnv.getHtmlLabelName(151180,"参数错误！"));
            }
            if(!checkAuthId(externalShareId,authId)){
                throw new AppException(SystemEnv.getHtmlLabelName(151186,"非法权限的请求！"));
            }
            // 处理表单字段只读可编辑权限
            List<String> noDisplayFields = new ArrayList<>();
            if(Util.isEmpty(user)) {
                EbExternalShare externalShare = externalShareService.getExternalShare(Long.valueOf(externalShareId),null);
                user = getCorrectUser(externalShare,null,null);
            }
            formFieldAuthService.setFormFieldAuth(params.getFormId(),null,null,false,false,externalShareId,"externalShare",user,fieldRead,fieldWrite,noDisplayFields);
        }
    }

    /**
     * 返回给前端请求重组数据后的校验
     * @param params
     * @param dto
     */
    public void dealGetFormLayoutResult(FormParam params, WeaResult<FormViewDto> dto) {
        // For shared views only, each EntityTag component's config JSON is parsed, its layout
        // object gets hidden set to true, and the config is re-serialized onto the component.
        // Components whose config or layout parses to empty are left as they are, and other
        // component types are untouched.
        Map<String, Object> customParam = params.getCustomParam();
        boolean isExtShare = Util.getBooleanValue(Util.null2String(customParam.get("isExtShare")));
        // 外部分享时将EntityTag组件的布局隐藏
        if(isExtShare&& Util.isNotEmpty(dto)&&Util.isNotEmpty(dto.getData())&&Util.isNotEmpty(dto.getData().getFormLayout())&&Util.isNotEmpty(dto.getData().getFormLayout().getPageLayouts())) {
            List<PageLayoutEntity> pageLayouts = dto.getData().getFormLayout().getPageLayouts();
            for (PageLayoutEntity pageLayout : pageLayouts) {
                List<LayoutComponentEntity> comps = pageLayout.getComps();
                if(Util.isNotEmpty(comps)){
                    for (LayoutComponentEntity comp : comps) {
                        if(Util.equals(comp.getType(),"EntityTag")) {
                            String config = comp.getConfig();
                            Map<String, Object> configMap = JsonUtil.parseMap(config,Object.class);
                            if (Util.isNotEmpty(configMap)) {
                                Map<String, Object> layoutMap = JsonUtil.parseMap(configMap.get("layout"),Object.class);
                                if (Util.isNotEmpty(layoutMap)) {
                                    layoutMap.put("hidden",true);
                                    configMap.put("layout",layoutMap);
                                    comp.setConfig(JsonUtil.toJsonString(configMap));
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * 获取保存数据所属用户
     * @param params
     * @return
     */
    public SimpleEmployee dealSaveFormData(FormDataParam params,SimpleEmployee user) {
        // For shared saves, returns the user the data will be saved as. An empty share id throws
        // before the share is loaded, and the share is loaded before the authId check, which
        // throws on failure. getCorrectUser then keeps a same-tenant user or switches to the
        // allowed external user or the creator-based default. The form data gets that user's
        // tenant key only if it has none. Non-shared requests return the given user unchanged.
        Map<String, Object> customParam = params.getCustomParam();
        String externalId = Util.null2String(customParam.get("externalId"));
        String externalShareId = Util.null2String(customParam.get("externalShareId"));
        boolean isExtShare = Util.getBooleanValue(Util.null2String(customParam.get("isExtShare")));
        String authId = Util.null2String(customParam.get("authId"));
        if(isExtShare){
            if("".equals(externalShareId)){
                throw new AppException("非法权限的请求！");
            }
            EbExternalShare externalShare = externalShareService.getExternalShare(Util.getLongValue(externalShareId),null);
            if(!checkAuthId(externalShareId,authId)){
                throw new AppException(SystemEnv.getHtmlLabelName(151186,"非法权限的请求！"));
            }
            user = getCorrectUser(externalShare,externalId,user);
            if(Util.isEmpty(params.getFormData().getTenantKey())){
                params.getFormData().setTenantKey(user.getTenantKey());
            }
        }
        return user;
    }

    /**
     * 获取各个接口获取二开入参使用的用户信息（若存在员工则账号信息则已该员工账号信息为准）
     * @param data
     * @param user 原始用户信息
     * @return 处理后的用户信息
     */
    public SimpleEmployee getExternalShareUser(Map<String, Object> data,SimpleEmployee user) {
        // A user with an employee id is returned before any share parameters are read, so token
        // checks are skipped for it. For shared calls with a share id, the token must pass or
        // AppException is thrown. A missing share id or a non-shared call returns the given user,
        // possibly null.
        if(Util.isNotEmpty(user)&&Util.isNotEmpty(user.getEmployeeId())){
            // 若存在员工则账号信息则已该员工账号信息为准
            return user;
        }
        boolean isExtShare = Util.getBooleanValue(Util.null2String(data.get("isExtShare")));
        if(isExtShare){
            String externalId = Util.null2String(data.get("externalId"));
            String externalShareId = Util.null2String(data.get("externalShareId"));
            String authId = Util.null2String(data.get("authId"));
            if (Util.isNotEmpty(externalShareId)) {
                if (!checkAuthId(externalShareId, authId)) {
                    throw new AppException(SystemEnv.getHtmlLabelName(151186, "非法权限的请求！"));
                }
                EbExternalShare externalShare = externalShareService.getExternalShare(Util.getLongValue(externalShareId), null);
                user = getCorrectUser(externalShare,externalId, user);
            }
        }
        return user;
    }

    /**
     * 根据外部分享id生成鉴权码
     * @param externalShareId
     * @return
     */
    public String getAuthId(String externalShareId) {
        // The token is the share id with the current epoch millis appended, then AES-256
        // encrypted, and checkAuthId reverses this; e.g. id 12 at millis 5000 encrypts "125000".
        long currentTimeMillis = System.currentTimeMillis();
        String authId = externalShareId + currentTimeMillis;
        return EncryptionUtils.encryptAES256(authId);
    }

    /**
     * 校验鉴权码时效性
     *
     * @param externalShareId
     * @param authId
     * @return
     */
    public boolean checkAuthId(String externalShareId, String authId) {
        // Accepts a token only if it decrypts to text starting with the share id and the rest,
        // read as epoch millis, is strictly between 0 and 24 hours old. E.g. a token made at T and
        // checked at T+3,600,000 gives 3,600,000, under 86,400,000, so true; checked in the same
        // millisecond it gives 0 and fails.
        if (Util.isEmpty(externalShareId)||Util.isEmpty(authId)) {
            return false;
        }
        String realAuthId = EncryptionUtils.decryptAES256(authId);
        if (realAuthId.startsWith(externalShareId)) {
            String authTime = realAuthId.replace(externalShareId, "");
            long currentTimeMillis = System.currentTimeMillis();
            // 鉴权码生成后24小时内有效
            long timestampDifference = currentTimeMillis - Util.getLongValue(authTime);
            // 24*60*60*1000 = 86,400,000, which fits in int arithmetic before widening to long.
            long oneDayInMillis = 24 * 60 * 60 * 1000;
            if (timestampDifference > 0 && timestampDifference < oneDayInMillis) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将dataId转换成dataIndex
     * @param dataId
     * @return
     */
    public static Long datIdToDataIndex(Long dataId) {
        //dataId 和dataIndex的映射数独关系，不用担心dataIndex到dataId的转换出现冲突而映射到同一个dataId
        return dataId ^ 0x5555555555555555L;
    }

    /**
     * 将dataIndex转换成dataId实际使用
     * @param dataIndex
     * @return
     */
    public static Long dataIndexToDataId(Long dataIndex) {
        // XOR with the same mask is its own inverse, so this exactly undoes datIdToDataIndex; e.g.
        // 1 maps to 0x5555555555555554 and back to 1. A null argument throws NullPointerException
        // on unboxing.
        return dataIndex ^ 0x5555555555555555L;
    }

}

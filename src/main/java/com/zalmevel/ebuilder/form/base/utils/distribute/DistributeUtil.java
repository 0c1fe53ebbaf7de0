/*
 * Guards form operations that arrive through a distribution link, which is marked by an
 * "isExtDist" key in the request's custom parameters or data map. Each entry point loads the
 * Distribute by id and calls customRight. customRight first runs customCheck (open status, due
 * date, submission cap, one per person) and then the external-contact rules; any failure becomes
 * an AppException built from the code and desc that the checks write into a shared result map.
 * Save and add paths also verify an image or SMS code and replace the caller with getCorrectUser.
 * After an add, afterAddData records a DataDistribute row, writes the client IP into a configured
 * field and clears the cached SMS code.
 */
package com.zalmevel.ebuilder.form.base.utils.distribute;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.dto.data.FormDataDtoParam;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.param.FormDataParam;
import com.zalmevel.common.form.param.FormParam;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.hrm.transformation.HrmEmployeeTransProcessor;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.distribute.DataDistributeDao;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeDao;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeExternalDao;
import com.zalmevel.ebuilder.form.base.dao.field.FormFieldAuthDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.distribute.DistributeSecondConfig;
import com.zalmevel.ebuilder.form.base.enums.DistributeEnum;
import com.zalmevel.ebuilder.form.base.service.field.FormFieldAuthService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderFormMd5Util;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.DataDistribute;
import com.zalmevel.ebuilder.form.common.entity.distribute.DisLayoutValidType;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dto.FormDataBatchDealDto;
import com.zalmevel.ebuilder.form.data.utils.FormDataBatchUtil;
import com.zalmevel.ebuilder.form.rpc.HrmRemoteExternalRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 分发工具类
 */
@Component
public class DistributeUtil {

    /**
     * Loads the Distribute by the id taken from the request in every entry point.
     */
    @Autowired
    private DistributeDao distributeDao;

    /**
     * Fills the per-field read and write maps that the layout methods hand back.
     */
    @Autowired
    private FormFieldAuthService formFieldAuthService;

    /**
     * Counts and stores the submission records that the cap and one-per-person checks read.
     */
    @Autowired
    private DataDistributeDao dataDistributeDao;

    /**
     * Holds the external contacts allowed to fill an "ex_contact" distribution.
     */
    @Autowired
    private DistributeExternalDao distributeExternalDao;

    @Autowired
    private FormFieldAuthDao formFieldAuthDao;

    /**
     * Resolves employee info by external id for validUser and getCorrectUser.
     */
    @Autowired
    private ComInfoCache comInfoCache;

    @Autowired
    private HrmEmployeeTransProcessor hrmEmployeeTransProcessor;

    /**
     * Holds SMS codes in region "EBUILDER_FORM" under "distribute_write_" plus the mobile number;
     * this class reads and deletes them.
     */
    @Autowired
    private BaseCache baseCache;

    @Autowired
    private ObjDao objDao;

    /**
     * Remote service that returns or creates a tenant's default external user.
     */
    @Autowired
    private HrmRemoteExternalRPCService hrmRemoteExternalRPCService;

    /**
     * Writes the client IP into a data field in updateIpAddressToField.
     */
    @Autowired
    private FormDataBatchUtil formDataBatchUtil;

    /**
     * 创建人数上限 次数等校验
     *
     * @param distribute
     * @param user
     * @param result
     * @return
     */
    public boolean customCheck(Distribute distribute, SimpleEmployee user, Map<String, Object> result) {
        // Every failing branch returns at once, so status is still true whenever the end of the
        // method is reached.
        boolean status = true;
        // A distribution counts as closed unless collectStatus is exactly "open" and deleteType
        // equals 0.
        if (!"open".equals(distribute.getCollectStatus())
                || !Util.equals(distribute.getDeleteType(), 0)) {
            status = false;
            result.put("code", DistributeEnum.CLOSED.getCode());
            result.put("desc", DistributeEnum.CLOSED.getDesc());
            result.put("status", status);
            return status;
        }

        //检查是否已到期
        if (Util.isNotEmpty(distribute.getDueDate())
                && distribute.getDueDate().before(DateUtils.getCurrentTimestamp())) {
            // A null or empty due date means no expiry; only a due date strictly before the
            // current time fails.
            status = false;
            result.put("code", DistributeEnum.OUTDATE.getCode());
            result.put("desc", DistributeEnum.OUTDATE.getDesc());
            result.put("status", status);
            return status;
        }

        //限制最多创建人数
        if ("1".equals(distribute.getCollectUpperLimit()) && distribute.getCollectCount() != null && distribute.getCollectCount() > 0) {
            // The cap applies only when collectUpperLimit is "1" and collectCount is positive. For
            // example, with collectCount 50, 50 stored records fail with OUTNUMBER and 49 pass.
            Integer count = dataDistributeDao.getCountByDistributeId(distribute.getId(), distribute.getTenantKey());
            if (count >= distribute.getCollectCount()) {
                status = false;
                result.put("code", DistributeEnum.OUTNUMBER.getCode());
                result.put("desc", DistributeEnum.OUTNUMBER.getDesc());
                result.put("status", status);
                return status;
            }
        }

        //每人只能创建一库
        if ("1".equals(distribute.getEveryOnce())) {
            DataDistribute param = new DataDistribute();
            param.setDistributeId(distribute.getId());
            param.setTenantKey(distribute.getTenantKey());
            // num stays 0 for a null user or the tenant's default external user, so guests are not
            // blocked here; customRight applies the external-id check instead.
            Integer num = 0;
            // 非游客用户按 创建人校验
            if (user != null && !isSystemDefaultUser(user)) {
                // Logged-in users are counted by employeeId as the record's creator.
                param.setCreator(user.getEmployeeId());
                num = dataDistributeDao.getCountByParam(param);
            }

            if (num > 0) {
                status = false;
                result.put("code", DistributeEnum.EVERYONCE.getCode());
                result.put("desc", DistributeEnum.EVERYONCE.getDesc());
                result.put("status", status);
                return status;
            }
        }

        // Status is written on success as well, so callers can always read it from the map.
        result.put("status", status);
        return status;
    }

    /**
     * 成员校验
     *
     * @param distribute
     * @param externalId
     * @param user
     * @return
     */
    public boolean validUser(Distribute distribute, Long externalId, SimpleEmployee user){
        // With neither a user nor an external id there is no identity to check.
        if (user == null && Util.isEmpty(externalId)) {
            return false;
        }
        // A logged-in user of the distribution's own tenant passes whatever the write scope is.
        if (user != null && user.getTenantKey().equals(distribute.getTenantKey())) {
            return true;
        } else if (Util.isNotEmpty(externalId) && externalId > 0 && "ex_contact".equals(distribute.getWriteScope())) {
            // For "ex_contact" the external id must appear in the distribution's contact list.
            Integer count = distributeExternalDao.getCountByDistributeIdAndExternalId(distribute.getId(), externalId, distribute.getTenantKey());
            if (count > 0) {
                return true;
            }
        } else if (Util.isNotEmpty(externalId) && externalId > 0 && ("wechat_auth".equals(distribute.getWriteScope()) || "anyone".equals(distribute.getWriteScope()))) {
            // For "wechat_auth" and "anyone" it is enough that the external id resolves to cached
            // employee info.
            HrmEmployeeComInfo hrmEmployeeComInfo = comInfoCache.getCacheById(HrmEmployeeComInfo.class, externalId);
            if (hrmEmployeeComInfo != null) {
                return true;
            }
        }
        // Reached by other scopes and by failed lookups.
        return false;
    }



    /**
     * 分发填写权限校验
     *
     * @param distribute
     * @param externalId
     * @param user
     * @param result
     * @return
     */
    public boolean customRight(Distribute distribute, Long externalId, SimpleEmployee user, Map<String, Object> result) {
        // customCheck has already filled result with code, desc and status, so callers can report
        // it directly.
        if(!customCheck(distribute, user, result)) {
            return false;
        }

        boolean status = true;

        //写权限为指定外部联系人
        if ("ex_contact".equals(distribute.getWriteScope())) {
            // Unlike validUser, this whitelist check also runs for same-tenant users. Zero matches
            // for the external id yield NORIGHT.
            Integer count = distributeExternalDao.getCountByDistributeIdAndExternalId(distribute.getId(), externalId, distribute.getTenantKey());
            if (count <= 0) {
                status = false;
                result.put("code", DistributeEnum.NORIGHT.getCode());
                result.put("desc", DistributeEnum.NORIGHT.getDesc());
                result.put("status", status);
                return status;
            }
        }

        //每个外部联系人只能创建一库
        if ("1".equals(distribute.getEveryOnce())) {
            DataDistribute param = new DataDistribute();
            param.setDistributeId(distribute.getId());
            param.setTenantKey(distribute.getTenantKey());
            // A second one-per-person check keyed on externalId, so a repeat submission is caught
            // either by the creator check in customCheck or by this one. A null or non-positive
            // externalId leaves num at 0.
            Integer num = 0;
            // 外部用户按 external_id 校验
            if(externalId != null && externalId > 0){
                param.setExternalId(externalId);
                num = dataDistributeDao.getCountByParam(param);
            }
            if (num > 0) {
                status = false;
                result.put("code", DistributeEnum.EVERYONCE.getCode());
                result.put("desc", DistributeEnum.EVERYONCE.getDesc());
                result.put("status", status);
                return status;
            }
        }

        result.put("status", status);
        return status;
    }

    /**
     * 处理获取表单布局时的字段读写权限
     *
     * @param params
     * @param formLayout
     * @param user
     */
    public void dealGetFormLayoutByParams(FormParam params, FormLayoutVersion formLayout, SimpleEmployee user) {
        // The layout is changed only when the request carries the distribution flag; otherwise
        // formLayout is left untouched.
        Map<String, Object> customParam = params.getCustomParam();
        boolean isExtDist = isExtDist(customParam);
        // null2String turns a missing key into "", so a flagged request without a distributeId is
        // rejected below.
        String distributeId = Util.null2String(customParam.get("distributeId"));
        String externalId = Util.null2String(customParam.get("externalId"));
        if(isExtDist){
            if("".equals(distributeId)){
                throw new AppException("非法权限的请求！");
            }
            Distribute distribute = distributeDao.getById(Util.getLongValue(distributeId));
            // 获取表单设计和字段设置
            Map<String,Object> result = new HashMap<>();
            if(!customRight(distribute,Util.getLongValue(externalId),user,result)){
                throw new AppException("非法权限的请求！"+result.get("code")+":"+result.get("desc"));
            }
            Map<Long,Boolean> fieldRead = new HashMap<>();
            Map<Long,Boolean> fieldWrite = new HashMap<>();
            // ignoreSet is true when the distribution's layoutValidType equals onLayoutPermission,
            // and it is passed to setFormFieldAuth.
            boolean ignoreSet = Util.equals(DisLayoutValidType.onLayoutPermission,distribute.getLayoutValidType());
            // The mobile layout falls back to the PC layout when it is unset.
            Long mobileLayoutId = distribute.getMobileLayoutId();
            if (Util.isEmpty(mobileLayoutId)) {
                mobileLayoutId = distribute.getLayoutId();
            }
            // Computes permissions under auth type "distribute" keyed by distributeId and fills
            // the two new maps, which are then set on formLayout.
            formFieldAuthService.setFormFieldAuth(params.getFormId(),distribute.getLayoutId(),mobileLayoutId, false, ignoreSet, distributeId, "distribute",user, fieldRead,fieldWrite,null);
            formLayout.setFieldReads(fieldRead);
            formLayout.setFieldWrites(fieldWrite);
        }
    }


    public boolean isExtDist(Map<String, Object> customParam) {
        boolean isExtDist = Util.isNotEmpty(customParam) && customParam.containsKey("isExtDist");
        return isExtDist;
    }

    /**
     * 将分发的字段读写权限写入传入的 fieldRead、fieldWrite
     * @param params
     * @param fieldRead
     * @param fieldWrite
     * @param user
     */
    public void dealGetFormLayoutByParamsForNew(FormParam params, Map<Long, Boolean> fieldRead, Map<Long, Boolean> fieldWrite, SimpleEmployee user){
        // Runs the same checks as dealGetFormLayoutByParams but writes into the caller's maps
        // instead of setting them on a layout, so the caller owns the maps.
        Map<String, Object> customParam = params.getCustomParam();
        boolean isExtDist = isExtDist(customParam);
        String distributeId = Util.null2String(customParam.get("distributeId"));
        String externalId = Util.null2String(customParam.get("externalId"));
        if(isExtDist){
            if("".equals(distributeId)){
                throw new AppException("非法权限的请求！");
            }
            Distribute distribute = distributeDao.getById(Util.getLongValue(distributeId));
            // 获取表单设计和字段设置
            Map<String,Object> result = new HashMap<>();
            if(!customRight(distribute,Util.getLongValue(externalId),user,result)){
                throw new AppException("非法权限的请求！"+result.get("code")+":"+result.get("desc"));
            }

            boolean ignoreSet = Util.equals(DisLayoutValidType.onLayoutPermission,distribute.getLayoutValidType());
            Long mobileLayoutId = distribute.getMobileLayoutId();
            if (Util.isEmpty(mobileLayoutId)) {
                mobileLayoutId = distribute.getLayoutId();
            }
            formFieldAuthService.setFormFieldAuth(params.getFormId(),distribute.getLayoutId(),mobileLayoutId, false, ignoreSet, distributeId, "distribute",user, fieldRead,fieldWrite,null);
        }
    }

    /**
     * Returns the user to act as: the given user when the request is not flagged, otherwise the
     * user resolved by getCorrectUser after the rights and code checks pass.
     */
    public SimpleEmployee dealSaveFormData(FormDataParam params, SimpleEmployee user) {
        Map<String, Object> customParam = params.getCustomParam();
        String externalId = Util.null2String(customParam.get("externalId"));
        String distributeId = Util.null2String(customParam.get("distributeId"));
        boolean isExtDist = isExtDist(customParam);
        if(isExtDist){
            if("".equals(distributeId)){
                throw new AppException("非法权限的请求！");
            }
            // 获取表单设计和字段设置
            Distribute distribute = distributeDao.getById(Util.getLongValue(distributeId));
            // checkCode then receives isUpdate true when the form data already has an id, which
            // lets an edit skip the SMS code.
            Map<String,Object> result = new HashMap<>();
            if(!customRight(distribute,Util.getLongValue(externalId),user,result)){
                throw new AppException("非法权限的请求！"+result.get("code")+":"+result.get("desc"));
            }

            // 校验
            if (!this.checkCode(distribute, customParam, Util.isNotEmpty(params.getFormData().getId()))) {
                // 校验码不对
                throw new AppException("验证码验证不通过！");
            }
            // Resolved only after both checks pass, so the tenant and externalId below come from
            // the acting user.
            user = getCorrectUser(distribute, externalId, user);

            // The tenant is filled only when the form data has none.
            if (Util.isEmpty(params.getFormData().getTenantKey())) {
                params.getFormData().setTenantKey(user.getTenantKey());
            }
            // 处理关联关系
            FormData formData = params.getFormData();
            // An externalId from the request takes precedence; otherwise the resolved user's id is
            // stored, for example the id of the default external user built by constructUser.
            if(Util.isNotEmpty(externalId)){
                formData.setExternalId(Util.getLongValue(externalId));
            } else {
                formData.setExternalId(user.getId());
            }
        }
        return user;
    }


    /**
     * Treats the submission as new data, so an SMS-required distribution always demands the code.
     */
    public boolean checkCode(Distribute distribute, Map<String, Object> params){
        return checkCode(distribute, params, false);
    }

    /**
     * Three cases: "anyone" scope without mobileReq "1" uses the image captcha; mobileReq "1" uses
     * the SMS code unless existing data is being edited; anything else needs no code.
     */
    public boolean checkCode(Distribute distribute, Map<String, Object> params, boolean isUpdate){
        if ("anyone".equals(distribute.getWriteScope()) && !"1".equals(distribute.getMobileReq())) {
            //anyone 用收集参数校验
            String imgKey = Util.null2String(params.get("imgKey"));
            String imgCode = Util.null2String(params.get("imgCode"));
            String dynamicKey = Util.null2String(params.get("dynamicKey"));

            // The captcha is checked against request parameters only, with no cache lookup.
            if (checkImgCode(imgKey, imgCode, dynamicKey)){
                return true;
            }
            return false;
        } else if ("1".equals(distribute.getMobileReq())) {
            // 编辑状态不用验证码验证; only a save of existing data counts as edit, not the type alone
            if(isUpdate && Util.equals("edit", params.get("type"))){
                // Skipping the code needs both isUpdate and type "edit"; type "edit" alone on new
                // data still requires the code.
                return true;
            }
            // 移动端的手机验证码验证
            String trackMobile = Util.null2String(params.get("trackMobile"));
            String trackCode = Util.null2String(params.get("trackCode"));
            // Delegates to the cache-based SMS check below.
            if(checkCode(trackMobile, trackCode)){
                return true;
            }
            return false;
        }
        // Other scopes without mobileReq "1" need no verification.
        return true;
    }

    /**
     * For mobile "X" the key is "distribute_write_X". Passing requires the key to be cached and
     * both codes to be non-empty and exactly equal. The code is not removed here; afterAddData
     * deletes it after a successful add.
     */
    public boolean checkCode(String trackMobile, String trackCode) {
        String key = "distribute_write_" + trackMobile;
        if(baseCache.containsKey("EBUILDER_FORM", key)){
            String rightCode = Util.null2String((Object) baseCache.get("EBUILDER_FORM", key));
            if (Util.isNotEmpty(rightCode) && Util.isNotEmpty(trackCode) && rightCode.equals(trackCode)) {
                return true;
            }
        }
        return false;
    }

    public boolean checkImgCode(String imgKey, String imgCode, String dynamicKey) {
        // Lowercasing makes the captcha case-insensitive, so the client must build imgKey from the
        // lowercased code.
        imgCode = Util.null2String(imgCode).toLowerCase();
        // Recomputes the MD5 of a static prefix constant, the code and dynamicKey, and compares it
        // with the imgKey sent by the client.
        String imgKey1 = EbuilderFormMd5Util.getMD5Str(EbuilderFormMd5Util.distributeImgCodeStaticPwd + imgCode + dynamicKey);
        if (imgKey.equals(imgKey1)) {
            return true;
        }
        return false;
    }


    /**
     * 新增数据前校验分发权限和验证码，返回实际操作人
     * @return
     */
    public SimpleEmployee beforeAddData(Map<String, Object> data, SimpleEmployee user) {
        //判断是否为分发进来的
        boolean isExtDist = isExtDist(data);
        // Only flagged requests are checked; otherwise the given user is returned unchanged.
        if(isExtDist) {
            String externalId = Util.null2String(data.get("externalId"));
            String distributeId = Util.null2String(data.get("distributeId"));
            if ("".equals(distributeId)) {
                throw new AppException("非法权限的请求！");
            }

            // 获取表单设计和字段设置
            Distribute distribute = distributeDao.getById(Util.getLongValue(distributeId));
            Map<String, Object> result = new HashMap<>();
            if (!customRight(distribute, Util.getLongValue(externalId), user, result)) {
                throw new AppException("非法权限的请求！" + result.get("code") + ":" + result.get("desc"));
            }

            // Uses the two-argument checkCode, so an add always needs the SMS code when mobileReq
            // is "1".
            if (!this.checkCode(distribute, data)) {
                // 校验码不对
                throw new AppException("验证码验证不通过！");
            }
            // Marks the data as coming from a distribution for later processing.
            data.put("sourceFrom", "distribute");
            user = getCorrectUser(distribute, externalId, user);
        }
        return user;
    }

    /**
     * 判断当前用户是否为系统默认外部用户
     *
     * @param user
     * @return
     */
    private boolean isSystemDefaultUser(SimpleEmployee user) {
        // The user matches when the tenant's default external user, requested with this user's id
        // as creator, has an employeeId equal to the user's id. Each call makes a remote request.
        boolean flag = false;
        if (user != null && Util.isNotEmpty(user.getTenantKey())) {
            SimpleEmployee simpleEmployee = constructUser(user.getTenantKey(), user.getId());
            flag = Util.equals(user.getId(), simpleEmployee.getEmployeeId()) ? true : false;
        }
        return flag;
    }

    /**
     * 获取真实的调用人员 如果存在的话
     *
     * @param distribute
     * @param externalId
     * @param user
     * @return
     */
    public SimpleEmployee getCorrectUser(Distribute distribute, String externalId, SimpleEmployee user) {
        // user 为 null 或者 user.tenantKey 不等于 distribute 的时候需要 使用 externalId 表示后续操作 创建人 正确的
        if ((user == null || !user.getTenantKey().equalsIgnoreCase(distribute.getTenantKey()))) {
            // The acting user is replaced only when there is no user or its tenant differs,
            // ignoring case. With an externalId the cached employee becomes the user; without one
            // the tenant's default external user built from the distribution's creator is used.
            if (Util.isNotEmpty(externalId)) {
                // externalId 不为空
                HrmEmployeeComInfo info = comInfoCache.getCacheById(HrmEmployeeComInfo.class, externalId);
                // Builds a SimpleEmployee from the cached employee info looked up by the
                // externalId string.
                user = hrmEmployeeTransProcessor.transToSimple(info);
                // 这里走的逻辑 是存正确的租户
                if (!user.getTenantKey().equals(distribute.getTenantKey())) {
                    // Forces the distribution's tenant onto the user, so later writes are stored
                    // in that tenant.
                    user.setTenantKey(distribute.getTenantKey());
                }
            } else {
                // 这里是 外部 + 没有登录 + externalId 为空
                user = constructUser(distribute.getTenantKey(), distribute.getCreator());
            }
        }
        return user;
    }

    /**
     * Builds an in-memory guest with a localized label as the username and the given tenant,
     * without setting an id.
     */
    public SimpleEmployee constructUser(String tenantKey) {
        SimpleEmployee user = new SimpleEmployee();
        user.setUsername(SystemEnv.getHtmlLabelName(189940L, "游客"));
        user.setTenantKey(tenantKey);
        return user;
    }

    /**
     * Delegates to the remote service, which returns the default external user for the tenant and
     * creator.
     */
    public SimpleEmployee constructUser(String tenantKey, Long creator) {
        SimpleEmployee employee = hrmRemoteExternalRPCService.queryAndInitDefaultExternal(tenantKey, creator);
        return employee;
    }


    /**
     * 保存分发建档关系
     */
    public void afterAddData(Map<String, Object> data, Map<String, Object> resultMap, SimpleEmployee user) {
        // Runs only for flagged requests, after the data row has been created.
        boolean isExtDist = isExtDist(data);
        if(isExtDist){
            String distributeId = Util.null2String(data.get("distributeId"));
            String trackMobile = Util.null2String(data.get("trackMobile"));
            String externalId = Util.null2String(data.get("externalId"));
            // This id is read from "form_data_id" and used for the IP update; the record's dataId
            // further down is read from "id".
            String dataId = Util.null2String(resultMap.get("form_data_id"));
            // 获取表单设计和字段设置
            Distribute distribute = distributeDao.getById(Util.getLongValue(distributeId));

            DataDistribute dataDistribute = new DataDistribute();
            // A new record id is generated, and both timestamps are set to the current time.
            dataDistribute.setId(IdGenerator.generate());
            dataDistribute.setCreateTime(DateUtils.getCurrentTimestamp());
            dataDistribute.setUpdateTime(DateUtils.getCurrentTimestamp());
            // With a null user the creator stays unset, so customCheck's creator-based count does
            // not match this record.
            if (user != null) {
                dataDistribute.setCreator(user.getEmployeeId());
            }
            dataDistribute.setTenantKey(distribute.getTenantKey());
            dataDistribute.setDistributeId(distribute.getId());
            dataDistribute.setTrackMobile(trackMobile);
            // The null default stores a blank externalId as null rather than a number.
            dataDistribute.setExternalId(Util.getLongValue(externalId, null));
            dataDistribute.setDataId(Util.getLongValue(Util.null2String(resultMap.get("id"))));
            // currentRequestAttributes throws IllegalStateException when no request is bound to
            // the thread, so this needs to run inside a web request.
            ServletRequestAttributes requestAttributes = (ServletRequestAttributes)RequestContextHolder.currentRequestAttributes();
            String realRemoteIp = SecurityUtil.getRealRemoteIp(requestAttributes.getRequest());
            dataDistribute.setNetIp(realRemoteIp);
            // This record is what customCheck and customRight count for the cap and one-per-person
            // rules.
            dataDistributeDao.add(dataDistribute);
            updateIpAddressToField(distribute, Util.getLongValue(dataId), user);

            // 删除 验证码 ps： 无论是否成功删除上次提交的数据 都清空上一次的验证码
            String key = "distribute_write_" + trackMobile;
            // Deleting the code after the add stops the same SMS code from being reused for
            // another submission.
            if (baseCache.containsKey("EBUILDER_FORM", key)) {
                baseCache.del("EBUILDER_FORM", key);
            }
        }
    }

    public void updateIpAddressToField(Distribute distribute, Long dataId, SimpleEmployee user) {
        // Does nothing unless secondConfigJson is set and names a field id other than "-1".
        String secondConfigJson = distribute.getSecondConfigJson();
        if (Util.isNotEmpty(secondConfigJson)) {
            DistributeSecondConfig distributeSecondConfig = JSONUtil.parse(secondConfigJson, DistributeSecondConfig.class);
            String ipAddressUpdateFieldId = distributeSecondConfig.getIpAddressUpdateFieldId();
            if (Util.isNotEmpty(ipAddressUpdateFieldId) && !Util.equals(ipAddressUpdateFieldId, "-1")) {
                ServletRequestAttributes requestAttributes = (ServletRequestAttributes)RequestContextHolder.currentRequestAttributes();
                String realRemoteIp = SecurityUtil.getRealRemoteIp(requestAttributes.getRequest());
                // Builds a payload holding one data row with one field detail whose content is the
                // client IP.
                FormDataBatchDealDto formDataBatchDealDto = new FormDataBatchDealDto();
                formDataBatchDealDto.setObjId(distribute.getObjId());

                FormDataDetailDto formDataDetail = new FormDataDetailDto();
                formDataDetail.setFieldId(Util.getLongValue(ipAddressUpdateFieldId));
                formDataDetail.setContent(realRemoteIp);

                FormDataDtoParam formDataDtoParam = new FormDataDtoParam();

                FormDataDto formDataDto = new FormDataDto();
                formDataDto.setDataId(dataId);
                formDataDto.setDataDetails(Collections.singletonList(formDataDetail));

                formDataDtoParam.setFormDataDtos(Collections.singletonList(formDataDto));

                // Saves the IP as the acting user that the caller passes in.
                formDataBatchUtil.saveFieldDatas(formDataBatchDealDto, formDataDtoParam, user);
            }
        }
    }

    /**
     * 获取读写表单时移动端、PC端特殊处理
     * @param data
     * @param user
     * @return
     */
    public SimpleEmployee beforeGetOrCreateForm(Map<String, Object> data, SimpleEmployee user) {
        // 判断是否为填写或编辑操作，是则需校验是否有操作权限
        boolean isExtDist = isExtDist(data);
        // A "read" showType skips the rights check; any other value, including empty, is treated
        // as a fill or edit.
        String showType = Util.null2String(data.get("showType"));
        if(isExtDist && !"read".equals(showType)) {
            String externalId = Util.null2String(data.get("externalId"));
            String distributeId = Util.null2String(data.get("distributeId"));
            if ("".equals(distributeId)) {
                throw new AppException("非法权限的请求！");
            }

            // 获取表单设计和字段设置
            Distribute distribute = distributeDao.getById(Util.getLongValue(distributeId));
            Map<String, Object> result = new HashMap<>();
            if (!customRight(distribute, Util.getLongValue(externalId), user, result)) {
                throw new AppException("非法权限的请求！" + result.get("code") + ":" + result.get("desc"));
            }
            user = getCorrectUser(distribute, externalId, user);
        }

        //查看操作，没有登录用户时按表单的租户和创建人构造默认用户
        if(isExtDist && "read".equals(showType) && user == null) {
            // A read with no user gets the default external user for the object's tenant and
            // creator, looked up by objId.
            String objId = Util.null2String(data.get("objId"));
            Obj obj = objDao.getObjById(Util.getLongValue(objId));
            user = constructUser(obj.getTenantKey(), obj.getCreator());
        }
        return user;
    }

    /**
     * 执行操作前校验分发权限，返回实际操作人
     * @param data
     * @param user
     * @return
     */
    public SimpleEmployee beforeDoAction(Map<String, Object> data, SimpleEmployee user) {
        // Same rights check and user resolution as beforeAddData, but without the code check or
        // the sourceFrom marker.
        boolean isExtDist = isExtDist(data);
        if(isExtDist) {
            String externalId = Util.null2String(data.get("externalId"));
            String distributeId = Util.null2String(data.get("distributeId"));
            if ("".equals(distributeId)) {
                throw new AppException("非法权限的请求！");
            }

            // 获取表单设计和字段设置
            Distribute distribute = distributeDao.getById(Util.getLongValue(distributeId));
            Map<String, Object> result = new HashMap<>();
            if (!customRight(distribute, Util.getLongValue(externalId), user, result)) {
                throw new AppException("非法权限的请求！" + result.get("code") + ":" + result.get("desc"));
            }
            user = getCorrectUser(distribute, externalId, user);
        }
        return user;
    }

    /**
     * 用户 id 为 -1 时置空
     * @param user
     */
    public void handPapiUser(SimpleEmployee user) {
        // Only an id of exactly -1 is cleared; a null user and any other id are left unchanged.
        if (Util.isNotEmpty(user) && Util.equals(-1L, user.getId())) {
            user.setId(null);
        }
    }
}

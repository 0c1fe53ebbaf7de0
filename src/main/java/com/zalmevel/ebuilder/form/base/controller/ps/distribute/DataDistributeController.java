/*
 * Serves the endpoints behind an external data-distribution page. They read distribution info,
 * check access, list data, send SMS or email verification codes, issue and check image captchas,
 * fetch button actions and decide whether a visitor must log in. Most handlers follow the same
 * path: validate distributeId, load the Distribute through DistributeService, take the current
 * user from UserContext, then let DistributeUtil decide access, returning its filled result map
 * early when access is refused. Image captchas link getCodeImg to sendSms and checkImgCode through
 * a BaseCache entry and the dynamicKey/imgKey pair the client must send back. distributeLogin
 * relies on the private needLogin helper and, for unifiedIdentity distributions, on an anonymous
 * login as the first external account.
 */
package com.zalmevel.ebuilder.form.base.controller.ps.distribute;

import cn.hutool.captcha.CaptchaUtil;
import cn.hutool.captcha.LineCaptcha;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cas.client.WeaverCasUserInfoService;
import com.zalmevel.common.cas.client.properties.WeaverCasProperties;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.IpUtil;
import com.zalmevel.ebuilder.form.anonymous.AnonymousUtil;
import com.zalmevel.ebuilder.form.base.dao.distribute.DataDistributeDao;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeDao;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeExternalDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.distribute.DistributeService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderFormMd5Util;
import com.zalmevel.ebuilder.form.base.utils.EmailUtil;
import com.zalmevel.ebuilder.form.base.utils.SmsUtil;
import com.zalmevel.ebuilder.form.base.utils.distribute.DistributeUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeExternal;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeMul;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.service.distribute.DataDistributeService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Each handler answers under four prefixes, with and without an appId segment; no handler in this
 * class reads that segment.
 */
@RequestMapping({
        "/papi/ebuilder/form/distribute", "/api/ebuilder/form/distribute",
        "/papi/ebuilder{appId}/form/distribute", "/api/ebuilder{appId}/form/distribute"})
@RestController
public class DataDistributeController {
    @Autowired
    private DistributeDao     distributeDao;
    @Autowired
    private DistributeService distributeService;
    @Autowired
    private DistributeUtil    distributeUtil;
    @Autowired
    private DataDistributeService dataDistributeService;
    // Source of the CAS server prefix that getDistributeInfo returns to the client as passportUrl.
    @Autowired
    private WeaverCasProperties weaverCasProperties;
    @Autowired
    private SmsUtil smsUtil;
    @Autowired
    private EmailUtil emailUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private DataDistributeDao dataDistributeDao;
    // Holds each generated captcha code in the EBUILDER_FORM region, keyed so it can later be
    // found from the dynamicKey and imgKey the client returns.
    @Autowired
    private BaseCache baseCache;
    @Autowired
    private AnonymousUtil anonymousUtil;
    // Lists the external accounts of a distribution; distributeLogin uses only the first one in
    // the list.
    @Autowired private DistributeExternalDao distributeExternalDao;
    @Autowired private EbRuntimeHelper ebRuntimeHelper;
    // Resolves an eteamsId to an employee id inside needLogin; when no id comes back, login is
    // required.
    @Autowired
    private WeaverCasUserInfoService weaverCasUserInfoService;

    // Loads the employee record whose type decides, in needLogin, whether an external user must
    // log in.
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    /**
     * 功能描述: 获取分发基础信息
     *
     * @param distributeId
     * @return: com.zalmevel.common.base.entity.result.WeaResult
     */
    @GetMapping("/getDistributeInfo")
    public WeaResult getDistributeInfo(Long distributeId){
        Map<String,Object> result = new HashMap<>();
        if(distributeId == null){
            throw new AppException("参数错误！");
        }
        Distribute distribute = distributeService.getById(distributeId);
        if(distribute == null ){
            throw new AppException("外部分发不存在！");
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        //检查可分发范围
        if(!distributeUtil.customCheck(distribute, user, result)){
            return WeaResult.success(result);
        }
        Obj obj = objDao.selectByPrimaryKey(distribute.getObjId(), distribute.getTenantKey());
        // Runs before anything is put into the result, so a route mismatch stops the request
        // before any distribution details are sent back.
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        objDao.getObjName(distribute.getObjId(), distribute.getTenantKey());
        result.put("info",distribute);
        // The client gets the CAS server prefix alongside the distribution so it can build the
        // login address itself.
        result.put("passportUrl", weaverCasProperties.getCasServerPrefix());
        result.put("objName", obj.getObjName());
        return WeaResult.success(result);
    }

    /**
     * 功能描述: 检查外部分发权限
     *
     * @param distributeId
     * @param externalId
     * @return: com.zalmevel.common.base.entity.result.WeaResult
     */
    @GetMapping("/checkRight")
    public WeaResult checkRight(Long distributeId,Long externalId){
        Map<String,Object> result = new HashMap<>();
        if(distributeId == null){
            throw new AppException("参数错误！");
        }
        Distribute distribute = distributeService.getById(distributeId);
        if(distribute == null ){
            throw new AppException("外部分发不存在！");
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        // The boolean outcome is not used here; whatever customRight writes into result is the
        // whole answer.
        distributeUtil.customRight(distribute, externalId, user, result);
        return WeaResult.success(result);
    }


    /**
     * 功能描述: 获取数据接口
     *
     * @param params
     * @return: com.zalmevel.common.base.entity.result.WeaResult
     */
    @PostMapping("/getDatas")
    public WeaResult getDatas(@RequestBody Map<String,Object> params){
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String,Object> result = new HashMap<>();
        // The rows and their total come from two separate service calls on the same params and
        // user, so one request returns both together.
        List<Map<String,Object>> datas = dataDistributeService.getDatas(params, user);
        Integer count = dataDistributeService.getCount(params, user);
        result.put("datas",datas);
        result.put("count",count);
        return WeaResult.success(result);
    }

    /**
     * 功能描述: 获取数据总条数
     *
     * @param params
     * @return: com.zalmevel.common.base.entity.result.WeaResult
     */
    @PostMapping("/getCount")
    public WeaResult getCount(@RequestBody Map<String,Object> params){
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(dataDistributeService.getCount(params, user));
    }


    /**
     * 功能描述: 发送验证码
     *
     * @param params
     * @return: com.zalmevel.common.base.entity.result.WeaResult
     */
    @PostMapping("/sendSms")
    public WeaResult sendSms(HttpServletRequest request,@RequestBody Map<String,Object> params){
                // The captcha is checked first, before the distribution is even loaded, so no SMS
                // goes out unless the code matches the imgKey and dynamicKey issued by getCodeImg.
                String dynamicKey = Util.null2String(params.get("dynamicKey"));
        String imgKey = Util.null2String(params.get("imgKey"));
        String imgCode = Util.null2String(params.get("imgCode"));
        if(!distributeUtil.checkImgCode(imgKey, imgCode,  dynamicKey)){
            throw new AppException("图形校验码错误！");
        }
        Long distributeId = Util.getLongValue(Util.null2String(params.get("distributeId")));
        Long externalId = Util.getLongValue(Util.null2String(params.get("externalId")));
        if(distributeId == null){
            throw new AppException("参数错误！");
        }
        Distribute distribute = distributeService.getById(distributeId);
        if(distribute == null ){
            throw new AppException("外部分发不存在！");
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String,Object> result = new HashMap<>();
        // Same early return as the other handlers: a refusal is reported through the filled map,
        // and no SMS is sent.
        if(!distributeUtil.customRight(distribute, externalId, user, result)){
            return WeaResult.success(result);
        }
        // The caller's IP is added to params so the SMS helper receives it together with the
        // client's own fields.
        String netIp = SecurityUtil.getRealRemoteIp(request);
        params.put("netIp", netIp);
        return WeaResult.success(smsUtil.sendForDistribute(params, distribute.getTenantKey()));
    }

    /**
     * 功能描述: 发送邮件验证码
     *
     * @param params
     * @return: com.zalmevel.common.base.entity.result.WeaResult
     */
    @PostMapping("/sendEmail")
    public WeaResult sendEmail(HttpServletRequest request,@RequestBody Map<String,Object> params){
        Long distributeId = Util.getLongValue(Util.null2String(params.get("distributeId")));
        Long externalId = Util.getLongValue(Util.null2String(params.get("externalId")));
        if(distributeId == null){
            throw new AppException("参数错误！");
        }
        Distribute distribute = distributeService.getById(distributeId);
        if(distribute == null ){
            throw new AppException("外部分发不存在！");
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String,Object> result = new HashMap<>();
        if(!distributeUtil.customRight(distribute, externalId, user, result)){
            return WeaResult.success(result);
        }
        String netIp = SecurityUtil.getRealRemoteIp(request);
        params.put("netIp", netIp);
        // Besides the IP, the email helper receives the mail account configured on this
        // distribution through params.
        params.put("emailPubAccount",distribute.getEmailPubAccount());
        return WeaResult.success(emailUtil.sendForDistribute(params, distribute.getTenantKey()));
    }

    /**
     * 功能描述: 根据跟踪码获取数据
     *
     * @param params
     * @return: com.zalmevel.common.base.entity.result.WeaResult
     */
    @PostMapping("/getDatasByTrack")
    public WeaResult getDatasByTrack(HttpServletRequest request,@RequestBody Map<String,Object> params){
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String,Object> result = new HashMap<>();
        // The caller's IP travels inside params, so the tracking-code lookup in the service can
        // use it.
        String netIp = SecurityUtil.getRealRemoteIp(request);
        params.put("netIp", netIp);
        List<Map<String,Object>> datas = dataDistributeService.getDatasByTrack(params, user);
        result.put("datas",datas);
        return WeaResult.success(result);
    }


    /**
     * 功能描述: 生成图形验证码
     *
     * @return: com.zalmevel.common.base.entity.result.WeaResult
     */
    @GetMapping("/getCodeImg")
    public WeaResult getCodeImg(){
        Map<String,Object> result = new HashMap<>();
        // Hutool line captcha 112 by 50 pixels, with 5 characters and 50 interference lines.
        LineCaptcha captcha = CaptchaUtil.createLineCaptcha(112,50,5,50);
        String codeImgBase64 = captcha.getImageBase64();
        String code = captcha.getCode();
        // Lowercasing here fixes one letter case for both the hash below and the cached value.
        code = Util.null2String(code).toLowerCase();
        String dynamicKey =  EbuilderFormMd5Util.getTimestamp();
        // imgKey is the MD5 of a static value, the lowercased code and dynamicKey, so the client
        // holds a key tied to the code without receiving the code; the same code with another
        // dynamicKey gives a different imgKey.
        String imgKey = EbuilderFormMd5Util.getMD5Str(EbuilderFormMd5Util.distributeImgCodeStaticPwd+code+dynamicKey);
        result.put("dynamicKey",dynamicKey);
        result.put("imgKey",imgKey);
        result.put("codeImgBase64","data:image/png;base64,"+codeImgBase64);
        // Cached under distribute_<dynamicKey>_<imgKey> with the expiry argument 600; for
        // dynamicKey D and imgKey K the key is distribute_D_K, so the client must send both values
        // back for the code to be found.
        baseCache.set("EBUILDER_FORM","distribute_"+dynamicKey+"_"+imgKey,code,600);
        return WeaResult.success(result);
    }

    /**
     * 功能描述: 检测图形验证码
     *
     * @param imgKey
     * @param dynamicKey
     * @param code
     * @return: com.zalmevel.common.base.entity.result.WeaResult
     */
    @GetMapping("/checkImgCode")
    public WeaResult checkImgCode(String imgKey,String dynamicKey,String code){
        // Argument order differs from this method's parameters: DistributeUtil takes the code
        // second and the dynamicKey third.
        return WeaResult.success(distributeUtil.checkImgCode(imgKey,code, dynamicKey));
    }

    /**
     * 功能描述: 检测跟踪码
     *
     * @param trackMobile
     * @param trackCode
     * @return: com.zalmevel.common.base.entity.result.WeaResult
     */
    @GetMapping("/checkCode")
    public WeaResult checkCode(String trackMobile, String trackCode){
        // Passes the mobile number and tracking code straight to DistributeUtil and wraps its
        // answer unchanged.
        return WeaResult.success(distributeUtil.checkCode(trackMobile,trackCode));
    }

    /**
     * 获取按钮方案
     */
    @GetMapping("/getButtonActions")
    public WeaResult getButtonActions(Long distributeId, Long externalId, String buttonKey){
        Map<String,Object> result = new HashMap<>();
        if(distributeId == null){
            throw new AppException("参数错误！");
        }
        Distribute distribute = distributeService.getById(distributeId);
        if(distribute == null ){
            throw new AppException("外部分发不存在！");
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        if(!distributeUtil.customRight(distribute, externalId, user, result)){
            return WeaResult.success(result);
        }

        Map<String,Object> resultMap = new HashMap<>();
        // objId goes back as a string next to the action list.
        resultMap.put("objId",Util.null2String(distribute.getObjId()));
        // An empty buttonKey falls back to save, so a caller that sends no key gets the actions of
        // the save button.
        if(Util.isEmpty(buttonKey)){
            buttonKey="save";
        }
        List<ButtonAction> actions = dataDistributeDao.getButtonActionByObjId(distribute.getObjId(),buttonKey, distribute.getTenantKey());
        resultMap.put("actions",actions);
        return WeaResult.success(resultMap);
    }

    /**
     * 功能描述: 分发地址登录生成token值
     *
     * @return: com.zalmevel.common.base.entity.result.WeaResult
     */
    @GetMapping(value = "/distributeLogin")
    public WeaResult distributeLogin(HttpServletRequest request,
                                     HttpServletResponse response,
                                     Long distributeId,
                                     String eteamsId) {
        Map<String, Object> result = new HashMap<>();
        // getByIdV2 yields the DistributeMul form, which carries the writeScope read below.
        DistributeMul distribute = distributeService.getByIdV2(distributeId);
        //判断是否需要登录
        boolean needLogin = needLogin(eteamsId, distribute.getTenantKey(), distribute.getId());
        // When no login is needed, the caller's own eteamsId is echoed back as ETEAMSID.
        if(!needLogin){
            //不需要登录
            result.put("ETEAMSID", eteamsId);
        }else{
            //外部登录信息
            if("unifiedIdentity".equals(distribute.getWriteScope())) {
                List<DistributeExternal> externals = distributeExternalDao.getByDistributeId(distributeId, distribute.getTenantKey());
                if(Util.isNotEmpty(externals)) {
                    DistributeExternal distributeExternal = externals.get(0);
                    // This IP comes from IpUtil, while the other handlers use
                    // SecurityUtil.getRealRemoteIp.
                    String realIp = IpUtil.getRealIp(request);
                    // Logs in as the first external account's employee, passing the request's real
                    // IP, and returns the produced value as ETEAMSID.
                    result.put("ETEAMSID", anonymousUtil.ebLogin(distributeExternal.getExternalEmployeeId(), realIp));
                }
            }
        }
        return WeaResult.success(result);
    }

    /**
     * 根据eteamsId判断是否需要登录
     * 1.eteamsId不存在，需要登录
     * 2.员工不存在，需要登录
     * 3.外部员工且不属于分发填写范围，需要登录
     * 4.其他情况不需要登录
     * @param eteamsId
     */
    private boolean needLogin(String eteamsId,String tenantKey,Long distributeId) {
        // An empty eteamsId means there is no session to reuse, so login is required at once.
        if(Util.isEmpty(eteamsId)){
            //eteamsId不存在 ---需要登录return true
            return true;
        }
        //获取员工编号
        Long employeeId  = weaverCasUserInfoService.getEmployeeIdByEteamsId(eteamsId);
        if(Util.isNotEmpty(employeeId)){
            SimpleEmployee user = hrmCommonEmployeeService.getEmployeeById(employeeId,tenantKey);
            //判断是否属于分发填写范围
            boolean currentWriteCopeUser = distributeService.isCurrentWriteCopeUser(distributeId, user);

            // Worked cases: an external user outside the write scope gives true; an external user
            // inside the scope gives false; a user whose type is empty or not named external gives
            // false whatever the scope.
            if(Util.isNotEmpty(user.getType()) && Util.equals(user.getType().getName(),"external")&&!currentWriteCopeUser){
                //外部员工不属于分发填写范围 ---需要登录直接return true
                return true;
            }else{
                //内部员工或属于分发填写范围的外部员工---不需要登录直接return false
                return false;
            }
        }else{
            //员工信息不存在 ---需要登录直接return true
            return true;
        }
    }

}

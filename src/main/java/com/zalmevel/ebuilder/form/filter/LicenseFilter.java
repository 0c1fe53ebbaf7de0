/*
 * Spring MVC interceptor that lets a request through only when the license behind its cid
 * parameter checks out. On data-recycle paths cid is an app id whose license code comes from the
 * app service; on other paths it is a form object id whose code comes from the EbuilderObjComInfo
 * cache. commonCheck passes an empty code at once and otherwise asks the installer service. A
 * passing cid is remembered in BaseCache so later requests skip the check, and failures get a 401
 * JSON body.
 */
package com.zalmevel.ebuilder.form.filter;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.rpc.InstallerRPCService;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class LicenseFilter implements HandlerInterceptor {

    @Autowired
    ComInfoCache comInfoCache;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private AppRestRPCService appRest;

    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private InstallerRPCService installerRPCService;

    /**
     * Defaults to true; when false, the cached license_<cid> flag is ignored on read, though
     * passes are still written to it.
     */
    @Value("${weaver.licenseFilter.cache.open:true}")
    private boolean cacheOpen;

    private static Logger logger = LoggerFactory.getLogger(LicenseFilter.class);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws IOException {
        String  cid = request.getParameter("cid");
        String requestUrl = request.getRequestURI();
        logger.info("preHandle>>requestUrl={},cid={}" ,requestUrl,cid);
        PathMatcher pathMatcher = new AntPathMatcher();
        // For the import-template endpoint the form id may arrive as objId instead; the * also
        // matches within a segment, e.g. /api/ebuilder2/form/batch/getImpTemplateByObjIdX.
        if (Util.isEmpty(cid) && pathMatcher.match("/api/ebuilder*/form/batch/getImpTemplateByObjId*", requestUrl)) {
            cid = Util.null2String(request.getParameter("objId"));
        }
        WeaResult<Boolean> right;
        if(!Util.isEmpty(cid)){
            // 走redis，减少资源占用
            if(cacheOpen  &&this.baseCache.containsKey("EBUILDER_FORM", "license_" + cid)){return true;}

            if(pathMatcher.match("/api/ebuilder*/form/datarecycle/**", requestUrl)){
                right= checkAppCid(cid,requestUrl);
            }else{
                right= checkCid(cid,requestUrl);
            }
        }else{
            right= WeaResult.fail("cid can`t be null!",true);
        }
        //  true放行  false回复401
        if(right.getData()!=null && right.getData()){
            this.baseCache.set("EBUILDER_FORM" ,"license_" + cid,true, 60 * 60 * 24);
            return true;
        }else{
            checkFail(request, response, 401, right.getMsg());
            return false;
        }

    }

    /**      按应用ID校验license       */
    public WeaResult<Boolean> checkAppCid(String cid,String requestUrl){
        logger.info("checkAppCid>>cid={}", cid);
        Long appId = Util.getLongValue(cid);
        WeaResult<AppEntity> info = null;
        try {
            info = appRest.info(appId);
        } catch (Exception e) {
            logger.error("checkAppCid>>appRest服务异常" ,e);
            return WeaResult.fail("appRest.info exception!", e);
        }
        logger.info("checkAppCid>>info={}" , JSONUtil.stringify(info));
        // A null data value becomes an empty AppEntity, whose empty license code then passes in
        // commonCheck.
        AppEntity data = Optional.ofNullable(info.getData()).orElse(new AppEntity());
        String moduleFlag = Util.null2String(data.getLicenseCode());
        return commonCheck(moduleFlag , cid,requestUrl);

    }

    /**    按表单ID校验license      */
    public WeaResult<Boolean> checkCid(String cid,String requestUrl){
        logger.info("checkCid>>cid={}", cid);
        Long objId = Util.getLongValue(cid);
        EbuilderObjComInfo objCom = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        String moduleFlag = objCom.getCid();
        return commonCheck(moduleFlag, cid,requestUrl);
    }


    private WeaResult<Boolean> commonCheck(String moduleFlag,String cid,String requestUrl){
        logger.info("commonCheck>>cid={},moduleFlag={}" , cid , moduleFlag);
        WeaResult<Boolean> result;
        // Forms or apps with no license code pass without calling the installer service; otherwise
        // its result is returned unchanged.
        if(Util.isNotEmpty(moduleFlag)){
            WeaResult<Boolean> weaResult = installerRPCService.checkLicenseForEb(requestUrl, moduleFlag);
            result=weaResult;

        }else{
            result= WeaResult.success(true);
        }
        return result;
    }

    private void checkFail(HttpServletRequest request, HttpServletResponse response, int code, String message) throws IOException {
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json; charset=utf-8");
        JSONObject res = new JSONObject();
        res.put("success", false);
        res.put("message", message);
        res.put("msg", message);
        res.put("code", code);

        // The writer is closed after appending; if append throws, that error is rethrown with any
        // close failure added as suppressed.
        PrintWriter out = response.getWriter();
        Throwable e = null;
        try {
            out.append(res.toString());
        } catch (Throwable e1) {
            e = e1;
            throw e1;
        } finally {
            if (out != null) {
                if (e != null) {
                    try {
                        out.close();
                    } catch (Throwable e2) {
                        (e).addSuppressed(e2);
                    }
                } else {
                    out.close();
                }
            }
        }
    }



}

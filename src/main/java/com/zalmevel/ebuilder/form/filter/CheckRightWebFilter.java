/*
 * Spring MVC interceptor that gates requests on app-level permission. White-listed paths pass, and
 * paths outside /api/bs/ are rejected. An /api/bs/ request passes if the third-party app filter
 * grants it, or if an app id found in its parameters passes checkRight, which asks AppUtil for
 * EDIT rights and retries through heartbeatRight when the answer is null. Each rejection writes a
 * JSON body through checkFail and a log row through writeLog, tagged with a seat code that marks
 * the branch that denied it.
 */
package com.zalmevel.ebuilder.form.filter;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.app.AppUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.filter.dao.EbCommonTempurlLogDao;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.utils.WeaverConfigUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 过滤器
 */
@Component
public class CheckRightWebFilter implements HandlerInterceptor {
    private static Logger logger = LoggerFactory.getLogger(CheckRightWebFilter.class);
    @Autowired
    private AppRestRPCService appRest;
    @Autowired
    private BaseCache baseCache;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private EbCommonTempurlLogDao ebCommontempurlLogDao;
    @Autowired
    private WeaverConfigUtils weaverConfigUtils;
    @Autowired
    private AppUtil appUtil;
    @Autowired
    private ThirdPartyAppFormPermissionFilter thirdPartyAppFormPermissionFilter;
    //需要跳过的开放接口
    private List<String> whiteList = Arrays.asList("/api/bs/ebuilder/form/history/synchronizeButtonHistoryData","/api/bs/ebuilder/form/multilangset/getdata","/api/bs/ebuilder/form/multilangset/savedata","/api/bs/ebuilder/form/excelapp/check");

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        SimpleEmployee user = UserContext.getCurrentUser();
        String requestURI = request.getRequestURI();
        // Runs before the white-list check, so any request, skipped or not, fills the cached
        // eteams id when the cache holds none; once set, later requests leave it as is.
        String eid = Util.null2String(baseCache.get("EBUILDER_FORM", "eteamsId"));
        if (StringUtils.isEmpty(eid)) {
            baseCache.set("EBUILDER_FORM", "eteamsId", TenantRpcContext.getEteamsId());
        }
        if (whiteList.contains(requestURI)) {
            return true;
        }
        String requestIp = getRemoteHost(request);
        String requestClient = request.getHeader("user-agent").toLowerCase();  //浏览器类型
        String traceId = response.getHeader("traceId").toLowerCase();
        if (requestURI.startsWith("/api/bs/")) {
            // A grant here short-circuits everything below, so no app id is needed and nothing is
            // logged.
            boolean haveThirdPartyAppPermission = thirdPartyAppFormPermissionFilter.havePermission(request, response, user);
            if (haveThirdPartyAppPermission) return true;

            String whp = request.getQueryString();
            // From here requestURI carries the query string for logging; with no query it ends in
            // "?null", because Java string concatenation renders a null reference that way.
            requestURI = requestURI + "?" + whp;
            String apid = "";
            //从请求参数里面取apid
            apid = getAPID(request);
            if (apid == null || "".equals(apid)) {
                apid = getAPPID(whp);
                if (StringUtils.isNotBlank(apid)) {
                    Map<String, String[]> parameterMap = request.getParameterMap();
                    String erroinfo = "";
                    if (parameterMap != null) {
                        erroinfo = JSONObject.toJSONString(parameterMap);
                    }
                    writeLog(requestURI, "-1", requestIp, requestClient, apid, user.getEmployeeId(), traceId, erroinfo);
                }
            }
            // Still no id after both lookups: the request gets the default 401 body and two log
            // rows under seat 1, one with a fixed message and one with the parameter map as JSON.
            if (apid == null || "".equals(apid)) {
                checkFail(request, response);
                writeLog(requestURI, "1", requestIp, requestClient, apid, user.getEmployeeId(), traceId, "未传入APPID!");
                checkFail(request, response);
                Map<String, String[]> parameterMap = request.getParameterMap();
                String erroinfo = "";
                if (parameterMap != null) {
                    erroinfo = JSONObject.toJSONString(parameterMap);
                }
                writeLog(requestURI, "1", requestIp, requestClient, apid, user.getEmployeeId(), traceId, erroinfo);
                return false;
            } else {
                Long apidL = Util.getLongValue(apid);
                logger.info("==baseCache===" + baseCache);
                Boolean isRight = false;
                // RuntimeException is caught first and logged under seat 3, and every other
                // exception under seat 4; both answer with a 500 JSON body and log the full stack
                // trace.
                try {
                    isRight = checkRight(apidL, request, response, user);
                } catch (RuntimeException e) {
                    logger.error(e.getMessage());
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String erroInfo = sw.toString();
                    String message = SystemEnv.getHtmlLabelName(189928, "验证应用权限异常") + "！";
                    if (e.getCause() != null && e.getCause().getMessage()!= null) {
                        message = e.getCause().getMessage();
                    }
                    // Only two messages reach the client here: the app-not-found label if the
                    // cause message contains it, otherwise the generic label, so the cause message
                    // above serves only for this test.
                    message = Util.null2String(message).indexOf(SystemEnv.getHtmlLabelName(189927, "应用不存在")) > -1 ? SystemEnv.getHtmlLabelName(189927, "应用不存在") + "！" : SystemEnv.getHtmlLabelName(189928, "验证应用权限异常") + "！";
                    checkFail(request, response, 500, message);
                    writeLog(requestURI, "3", requestIp, requestClient, apid, user.getEmployeeId(), traceId, erroInfo);
                    return false;
                } catch (Exception e) {
                    logger.error(e.getMessage());
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String erroInfo = sw.toString();
                    String message = SystemEnv.getHtmlLabelName(189928, "验证应用权限异常") + "！";
                    // Unlike the branch above, a non-null cause message is sent to the client
                    // verbatim.
                    if (e.getCause() != null && e.getCause().getMessage() != null) {
                        message = e.getCause().getMessage();
                    }

                    checkFail(request, response, 500, message);
                    writeLog(requestURI, "4", requestIp, requestClient, apid, user.getEmployeeId(), traceId, erroInfo);
                    return false;
                }
                if (isRight) {//有权限
                    return true;
                } else {//无权限
                    checkFail(request, response);
                    writeLog(requestURI, "5", requestIp, requestClient, apid, user.getEmployeeId(), traceId, "鉴权结果，无权限！");
                    return false;
                }
            }
        } else {
            checkFail(request, response);
            writeLog(requestURI, "7", requestIp, requestClient, "", user.getEmployeeId(), traceId, "请求地址不含/bs路径！");
            return false;
        }
    }

    /**
     * 检查当前用户对应用是否有权限，采用失败重试策略
     */
    public Boolean checkRight(Long apid, HttpServletRequest request, HttpServletResponse response, SimpleEmployee user) {
        // key and index are used only to read cacheRight, which appears solely in the seat-9 log
        // text; the decision comes from appUtil.checkRight for OptType.EDIT.
        String key = "appRest:" + apid;   //redis的key，方便我们查看校验结果
        OptType optType = OptType.EDIT;
        String index = "checkRight"+apid+optType+user.getEmployeeId();
        Boolean isRight = false;
        isRight = appUtil.checkRight(apid, optType, user);
        Object cacheRight = this.baseCache.get("EBUILDER_FORM", key, index);

        // A null answer is treated as a remote-service failure: it is logged under seat 9 when
        // request and response exist, then retried through heartbeatRight with a budget of 5.
        if (isRight == null) {
            //远程服务异常情况处理
            if (request != null && response != null) {
                String requestIp = getRemoteHost(request);
                String requestClient = request.getHeader("user-agent").toLowerCase();  //浏览器类型
                String traceId = response.getHeader("traceId").toLowerCase();
                String requestURI = request.getRequestURI();
                writeLog(requestURI, "9", requestIp, requestClient, Util.null2String(apid), user.getEmployeeId(), traceId, "isRight：" + isRight + " ,cacheRight：" + cacheRight);
            }

            //失败重试
            isRight = heartbeatRight(apid, optType, user, 5);
        }
        isRight = Util.emptyOr(isRight, false);
        return isRight;
    }


    /**
     * Long.parseLong throws NumberFormatException for a non-numeric apid before the RPC is made.
     */
    private WeaResult<Boolean> doHttpRequest(String apid,OptType optType) {
        WeaResult<Boolean> result = null;
        result = appRest.checkRight(Long.parseLong(apid), optType);
        return result;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, @Nullable ModelAndView modelAndView) throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, @Nullable Exception ex) throws Exception {
    }

    private void checkFail(HttpServletRequest request, HttpServletResponse response) throws IOException {
        checkFail(request, response, 401, SystemEnv.getHtmlLabelName(189929, "没有相关权限"));
    }

    /**
     * Writes {success:false, message, msg, code}, with the same text under both message keys. The
     * code goes only into the JSON body, since no HTTP status is set here; the two-argument
     * overload uses 401.
     */
    private void checkFail(HttpServletRequest request, HttpServletResponse response, int code, String message) throws IOException {
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json; charset=utf-8");
        PrintWriter out = null;
        JSONObject res = new JSONObject();
        res.put("success", false);
        res.put("message", message);
        res.put("msg", message);
        res.put("code", code);
        out = response.getWriter();
        out.append(res.toString());
    }

    /**
     * 从请求的数据中获取到appid
     */
    private String getAPID(HttpServletRequest request) {
        // The first non-empty value among apid, apId, appid and appId wins. If all are empty, the
        // last lookup's null or empty value is returned, and preHandle treats both alike.
        String apid = request.getParameter("apid");
        if (!StringUtils.isEmpty(apid)) return apid;
        apid = request.getParameter("apId");
        if (!StringUtils.isEmpty(apid)) return apid;
        apid = request.getParameter("appid");
        if (!StringUtils.isEmpty(apid)) return apid;
        apid = request.getParameter("appId");
        if (!StringUtils.isEmpty(apid)) return apid;
        return apid;
    }

    /**
     * 获取请求IP地址
     */
    private String getRemoteHost(HttpServletRequest request) {
        // Each header is skipped when null, empty or "unknown" before falling back to the socket
        // address. A forwarded value is returned as is, so it may hold several comma-separated
        // addresses.
        String ip = request.getHeader("x-forwarded-for");
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        return ip.equals("0:0:0:0:0:0:0:1") ? "127.0.0.1" : ip;
    }

    /**
     * 记录日志
     */
    private void writeLog(String url, String seat, String requestIp, String requestClient, String apid, Long creator, String traceId, String erroInfo) {
        // Every call writes erroInfo to the application log; the database row, with a fresh id
        // from IdGenerator, is written only when the lower-cased database id is mysql.
        logger.info("##############/bs鉴权异常##############");
        logger.error(erroInfo);
        weaverConfigUtils.isRelease();
        String databaseId = DatabaseUtil.getDatabaseId();
        String dataBaseName = databaseId.toLowerCase();
        if ("mysql".equals(dataBaseName)) {
            Long id = IdGenerator.generate();
            ebCommontempurlLogDao.writeLog(id, url, seat, requestIp, requestClient, apid, creator, traceId, erroInfo);
        }
    }

    /**
     * 重试获取应用权限，最多重试heartbeat次
     */
    private Boolean heartbeatRight(Long apid, OptType optType, SimpleEmployee user, int heartbeat) {
        // Each level calls AppUtil once and recurses with one less only while the answer is null.
        // With heartbeat 5 that is at most 6 calls here, or 7 counting checkRight's first call,
        // with no pause, and null may still come back.
        Boolean isRight = appUtil.checkRight(apid, optType, user);
        if (heartbeat <= 0) return isRight;
        if (isRight == null) {
            isRight = heartbeatRight(apid, optType, user, heartbeat - 1);
        }
        return isRight;
    }

    /**
     * appid参数入参不确定情况
     */
    private String getAPPID(String wnh) {
        // Only pairs with exactly one = are kept, so "apid=12&x=a=b&apid=" yields just apid=12.
        // Values are not URL-decoded, a repeated key keeps its last value, and names are tried in
        // getAPID's order.
        if (StringUtils.isEmpty(wnh)) return null;
        String[] keyValuePairs = wnh.split("&");
        Map<String, String> parametMap = new HashMap<String, String>();
        for (String pair : keyValuePairs) {
            String[] parts = pair.split("=");
            if (parts.length == 2) {
                String key = parts[0];
                String value = parts[1];
                parametMap.put(key, value);
            }
        }
        String apid = parametMap.get("apid");
        if (!StringUtils.isEmpty(apid)) return apid;
        apid = parametMap.get("apId");
        if (!StringUtils.isEmpty(apid)) return apid;
        apid = parametMap.get("appid");
        if (!StringUtils.isEmpty(apid)) return apid;
        apid = parametMap.get("appId");
        return apid;
    }

}

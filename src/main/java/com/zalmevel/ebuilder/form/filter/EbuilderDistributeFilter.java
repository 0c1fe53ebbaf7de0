/*
 * Spring MVC interceptor that recognises external-distribution and external-share requests under
 * /papi/ebuilder/form and tries to resolve the tenant key behind them. getRequestType classifies a
 * request from its URI and the JSON body held in ElogThreadLocal. getBusinessParam looks a value
 * up in the URL parameters, then the body, then the body's customParam map. preHandle resolves the
 * tenant key from a parameter, a header, or a lookup by distribution, external-share or object id
 * across all data sources, only logs when none is found, and always lets the request through.
 */
package com.zalmevel.ebuilder.form.filter;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.elog.filter.BodyReaderRequestWrapper;
import com.zalmevel.common.elog.threadlocal.ElogThreadLocal;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeDao;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShare;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.externalShare.ExternalShareDao;
import com.zalmevel.ebuilder.form.rpc.HrmRemoteExternalRPCService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

@Component
public class EbuilderDistributeFilter implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(EbuilderDistributeFilter.class);
    @Autowired
    private DistributeDao distributeDao;

    @Autowired
    private ExternalShareDao externalShareDao;
    @Autowired
    private HrmRemoteExternalRPCService hrmRemoteExternalRPCService;

    /**
     * 根据请求url和参数特征判断是否为外部分发或外部共享请求。
     * @param requestURI 请求URL
     * @param paramsJson 请求参数JSON对象
     * @return 请求类型字符串：isExtDist-外部分发，isExtShare-外部共享，null-非相关请求
     */
    private String getRequestType(String requestURI, JSONObject paramsJson){
        String isExtDist = "isExtDist";
        String isExtShare = "isExtShare";
        Map<String,Object> customParams = new HashMap<>();
        // customParam is cast to a Map, so the marker keys may sit either at the top level of the
        // body or inside customParam.
        if(Util.isNotEmpty(paramsJson) && Util.isNotEmpty(paramsJson.get("customParam"))){
            customParams = (Map) paramsJson.get("customParam");
        }
        // && binds tighter than ||, so a URI containing /papi/ebuilder/form/distribute always
        // counts, while any other /papi/ebuilder/form URI counts only with the marker key in the
        // body. Distribution is tested first, so a body carrying both isExtDist and isExtShare is
        // classed as isExtDist.
        boolean isDistributeRequest = requestURI.contains("/papi/ebuilder/form/distribute")
                || requestURI.contains("/papi/ebuilder/form") && paramsJson!=null && (paramsJson.containsKey(isExtDist) || customParams.containsKey(isExtDist));
        boolean isExternalShareRequest = requestURI.contains("/papi/ebuilder/form/externalShare")
                || requestURI.contains("/papi/ebuilder/form") && paramsJson!=null && (paramsJson.containsKey(isExtShare) || customParams.containsKey(isExtShare));
        if(isDistributeRequest){
            return isExtDist;
        }else if(isExternalShareRequest){
            return isExtShare;
        } else {
            return null;
        }
    }

    /**
     * Lookup order is URL parameter, top-level body field, then customParam entry. A later source
     * is consulted only when the earlier value is empty; with no body, the URL value is returned
     * even if null.
     */
    private Object getBusinessParam(HttpServletRequest request,JSONObject paramsJson,String paramName){
        // 获取请求参数（兼容URL参数和JSON参数）
        Object value= request.getParameter(paramName);
        if(Util.isEmpty(value) && Util.isNotEmpty(paramsJson)){
            value= paramsJson.get(paramName);
            if(Util.isEmpty(value) && Util.isNotEmpty(paramsJson.get("customParam"))){
                Map<String,Object> customParams = (Map) paramsJson.get("customParam");
                value = customParams.get(paramName);
            }
        }
        return value;

    }

    /**
     * 自定义过滤器，用于在请求处理前拦截并处理请求。
     * @param request  HTTP servlet请求对象，包含客户端向服务器发出的请求信息
     * @param response HTTP servlet响应对象，用于向客户端发送响应信息
     * @param handler  处理器对象，通常是请求映射和处理的相关信息
     * @return boolean返回值指示过滤器是否允许该请求继续传播给下一个过滤器或servlet处理
     * @throws Exception 如果过滤过程中发生错误或异常
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String requestURI = request.getRequestURI();
        // 对请求的JSON体进行处理
        BodyReaderRequestWrapper body = new BodyReaderRequestWrapper(request); // 这里我们需要访问HttpServletRequest body
        JSONObject paramsJson = ElogThreadLocal.getRequestBody();

        String requestType = getRequestType(requestURI,paramsJson);
        if(Util.isNotEmpty(requestType)){
        //  第1步获取租户标识tenantKey
           String tenantKey = Util.null2String(getBusinessParam(request,paramsJson,"tenantKey"));
           if(Util.isEmpty(tenantKey)){
                tenantKey = request.getHeader("tenantKey");
           }
            //  第2步根据参数获取租户标识tenantKey
           if(Util.isEmpty(tenantKey)){
               // Only one lookup runs. distributeId wins over externalShareId, and objId is read
               // only from the JSON body, not the URL, and is used only when neither id is
               // positive.
               Long distributeId= Util.getLongValue(getBusinessParam(request,paramsJson,"distributeId"));
               Long externalShareId= Util.getLongValue(getBusinessParam(request,paramsJson,"externalShareId"));
               // Routes the tenant lookups below across all data sources, because the tenant is
               // not yet known. The thread-local is cleared once the lookups are done.
               RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
               try {
                if(distributeId > 0){
                    Distribute distribute= distributeDao.getById(distributeId);
                    if(Util.isNotEmpty(distribute)){
                        tenantKey= distribute.getTenantKey();
                    }
                } else if(externalShareId > 0){
                    EbExternalShare externalShare=externalShareDao.getExternalShareConfigById(externalShareId,null);
                    if(Util.isNotEmpty(externalShare)){
                        tenantKey = externalShare.getTenantKey();
                    }

                }else if(paramsJson!=null && paramsJson.containsKey("objId")){
                    Long objId= Util.getLongValue(Util.null2String(paramsJson.get("objId")));
                    if(objId>0){
                        tenantKey=distributeDao.getTenantKeyByObjId( objId);
                    }

                }
               } finally {
                   RouteDSThreadLocal.getRouteThreadLocal().remove();
               }
           }

           // The resolved key is not stored anywhere here and is only logged when empty; preHandle
           // returns true in every case.
           if(!Util.isNotEmpty(tenantKey)){
               log.info("requestURI{}: tenantKey is Empty",requestURI);
           }
        }
        return true;
    }

    /**
     * 在HTTP请求处理程序执行之后被调用，但在渲染视图之前。
     *
     * @param request HTTP请求对象，包含请求的详细信息。
     * @param response HTTP响应对象，用于向客户端发送响应。
     * @param handler 分发请求的处理器对象，表示处理请求的逻辑。
     * @param modelAndView ModelAndView对象，包含数据模型和视图，如果不需要修改视图，则可能为null。
     * @throws Exception 如果请求处理过程中发生异常。
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, @Nullable ModelAndView modelAndView) throws Exception {
        String requestURI = request.getRequestURI();
        // 对请求的JSON体进行处理
        JSONObject paramsJson = ElogThreadLocal.getRequestBody();

        // The classification is computed, but no branch acts on it.
        String requestType = getRequestType(requestURI,paramsJson);
        if(Util.isNotEmpty(requestType)){
            // requestType  目前接口登录后，没有使用postHandle
        }

    }

}

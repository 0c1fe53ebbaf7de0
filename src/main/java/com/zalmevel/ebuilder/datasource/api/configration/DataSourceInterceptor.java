/*
 * Per-request hook that copies caller context from HTTP headers into thread-bound state before the
 * handler runs. Employee, eteams and tenant ids go into the TenantRpcContext targets, traceId into
 * the Dubbo RpcContext attachments, and permissionType into the CommonRestService.GROUP_KEY thread
 * map. Each header is applied only when it is non-empty, and preHandle always lets the request
 * through. After completion it clears the CAS thread local and the job-key log context, because
 * servlet threads are pooled and reused.
 */
package com.zalmevel.ebuilder.datasource.api.configration;

import com.zalmevel.common.cas.context.WeaverCasThreadLocal;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.framework.log4j2.container.MainThreadTagContainer;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.dubbo.rpc.RpcContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class DataSourceInterceptor implements HandlerInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(DataSourceInterceptor.class);


    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        String empolyeeId = request.getHeader("employeeId");
        String eteamsId = request.getHeader("eteamsId");
        String tenantKey = request.getHeader("tenantKey");
        String traceId = request.getHeader("traceId");
        String permissionType = request.getHeader("permissionType");
        if(org.apache.commons.lang3.StringUtils.isNotEmpty(empolyeeId)) {
            // The setter may throw NumberFormatException for a non-numeric id; the error is logged
            // and the request goes on without that id.
            try {
                TenantRpcContext.setTargetEmployeeId(empolyeeId);
            } catch (NumberFormatException e) {
                logger.error("DataSoruceLog--DataSourceInterceptorError: empolyeeId :{} 非法", empolyeeId, e);
            }
        }
        if(org.apache.commons.lang3.StringUtils.isNotEmpty(eteamsId)) {
            TenantRpcContext.setTargetEteamsId(eteamsId);
        }
        if(org.apache.commons.lang3.StringUtils.isNotEmpty(tenantKey)) {
            TenantRpcContext.setTargetTenantKey(tenantKey);
        }
        if(StringUtils.isNotEmpty(traceId)) {
            RpcContext.getContext().setAttachment("traceId", traceId);
        }
        if (StringUtils.isNotEmpty(permissionType)) {
            Map<String, Object> threadMap = CommonRestService.GROUP_KEY.get();
            // Reuses the map already bound to this thread so that keys placed earlier survive; a
            // new map only takes effect once it is set back below.
            if(MapUtils.isEmpty(threadMap)){
                threadMap = new HashMap<>();
            }
            threadMap.put("permissionType", permissionType);
            CommonRestService.GROUP_KEY.set(threadMap);
        }
        logger.info("DataSourceLog => sapi接口拦截,empolyeeId:{},eteamsId:{},tenantKey:{}", empolyeeId, eteamsId, tenantKey);
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // Spring calls this after the handler finishes, also when the handler threw, because
        // preHandle returned true.
        WeaverCasThreadLocal.remove();
        MainThreadTagContainer.jobKeyThreadContext.remove();
    }
}

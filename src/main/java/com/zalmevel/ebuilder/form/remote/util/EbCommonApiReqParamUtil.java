/*
 * Reads the tenantKey header, either from a given request or from the one Spring binds to the
 * current thread. Outside a request the no-argument form returns an empty string.
 */
package com.zalmevel.ebuilder.form.remote.util;

import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class EbCommonApiReqParamUtil {

    private static HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Spring calls this setter on the component instance to fill the static field, so static
     * callers see the service only after the bean is created.
     */
    @Autowired
    public void setHrmCommonEmployeeService(HrmCommonEmployeeService hrmCommonEmployeeService) {
        EbCommonApiReqParamUtil.hrmCommonEmployeeService = hrmCommonEmployeeService;
    }

    public static String getReqHeaderTenantKey(){
        String tenantKey = "";
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        if (Objects.nonNull(requestAttributes)) {
            // The cast assumes servlet-based request attributes, as Spring binds for a servlet
            // request.
            HttpServletRequest request = ((ServletRequestAttributes) requestAttributes).getRequest();
            tenantKey = getReqHeaderTenantKey(request);
        }
        return tenantKey;
    }

    public static String getReqHeaderTenantKey(HttpServletRequest request){
        return Util.null2String(request.getHeader("tenantKey"));
    }
}

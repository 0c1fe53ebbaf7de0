// Stand-in for the platform's sign-in gateway: the user and tenant of a request come in its headers
// (x-tenant-key, x-user-id, x-user-name, x-user-lang, x-user-admin) and are set on UserContext/TenantContext
// for the time of the request. An employee that the user directory knows is taken from it (x-user-name unused).
package com.zalmevel.teams.security.web;

import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.context.UserDirectory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;

@Component
@Order(Ordered.HIGHEST_PRECEDENCE + 10)
public class CurrentUserFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String tenantKey = request.getHeader("x-tenant-key");
        String userId = request.getHeader("x-user-id");
        try {
            if (StringUtils.hasText(tenantKey)) {
                TenantContext.setCurrentTenantKey(tenantKey.trim());
            }
            if (StringUtils.hasText(userId)) {
                Long employeeId;
                try {
                    employeeId = Long.valueOf(userId.trim());
                } catch (NumberFormatException e) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "x-user-id must be a number");
                    return;
                }
                SimpleEmployee user = lookUp(employeeId);
                if (user == null) {
                    String name = request.getHeader("x-user-name");
                    user = UserContext.newUser(employeeId, TenantContext.getCurrentTenantKey(),
                            StringUtils.hasText(name) ? name : userId.trim());
                }
                String lang = request.getHeader("x-user-lang");
                if (StringUtils.hasText(lang)) {
                    user.setLang(lang.trim());
                }
                UserContext.setCurrentUser(user, Boolean.parseBoolean(request.getHeader("x-user-admin")));
            }
            chain.doFilter(request, response);
        } finally {
            UserContext.clear();
            TenantContext.clear();
            // the RPC context of a call ends with it (handlers such as the data-source DataSourceInterceptor set its targets)
            TenantRpcContext.removeTargetTenantKey();
            TenantRpcContext.removeTargetEmployeeId();
            TenantRpcContext.removeTargetEteamsId();
        }
    }

    /** The employee of the request's tenant in the user directory, or null (unknown, or the directory unreadable). */
    private SimpleEmployee lookUp(Long employeeId) {
        if (!UserDirectory.available()) {
            return null;
        }
        try {
            return UserDirectory.get().findEmployee(employeeId, TenantContext.getCurrentTenantKey());
        } catch (DataAccessException e) {
            logger.warn("user directory not readable: " + e.getMessage());
            return null;
        }
    }
}

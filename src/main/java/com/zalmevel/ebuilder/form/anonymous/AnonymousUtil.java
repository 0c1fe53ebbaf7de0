/*
 * Logs a user in by user id for login-free (anonymous) entry, then redirects the browser.
 * ebLoginAndRedirectUrl is the entry point: it checks whether the given eteamsId still maps to an
 * employee and, when it does not, calls ebLogin to open an SSO session through the passport RPC
 * service. It then writes the eteamsId to the response, URL-decodes the target and redirects only
 * when isLocalRedirect accepts it. The class keeps no per-request state; only injected singletons
 * are shared.
 */
package com.zalmevel.ebuilder.form.anonymous;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cas.client.WeaverCasUserInfoService;
import com.zalmevel.common.cas.client.common.SecurityCasUtils;
import com.zalmevel.common.cas.client.third.WeaverThirdLoginService;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.util.IpUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.ebuilder.form.rpc.RemotePassportRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.passport.entity.ThirdSSOLoginRequest;
import com.zalmevel.teams.passport.entity.ThirdSSOLoginResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AnonymousUtil {
    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    @Autowired
    private WeaverThirdLoginService weaverThirdLoginService;
    @Autowired
    private WeaverCasUserInfoService weaverCasUserInfoService;

    private static final Logger log = LoggerFactory.getLogger(AnonymousUtil.class);

    @Autowired
    private RemotePassportRPCService remotePassportService;

    /**
     * Resolves the employee for userId and builds an SSO request tagged with the eBuilder login
     * channel and the caller's IP. It returns the eteamsId from the passport response. An unknown
     * userId stops with a BusinessException before any remote call is made.
     */
    public String ebLogin(Long userId, String ip) {
        SimpleEmployee simpleEmployee = hrmCommonUtil.getSimpleEmployee(userId);
        if (simpleEmployee == null) {
            throw new BusinessException("Invalid anonymous access (err_code=3)");
        }
        Long employeeId = simpleEmployee.getEmployeeId();

        ThirdSSOLoginRequest request = new ThirdSSOLoginRequest();
        request.setUserId(simpleEmployee.getUserId());
        request.setEmployeeId(employeeId);
        request.setTenantKey(simpleEmployee.getTenantKey());
        request.setIp(ip);
        request.setLoginChannel("eBuilder");
        WeaResult<ThirdSSOLoginResponse> thirdSSOLoginResponseWeaResult = remotePassportService.thirdSSOLogin(request);
        ThirdSSOLoginResponse data = thirdSSOLoginResponseWeaResult.getData();
        return data.getEteamsId();
    }

    public void ebLoginAndRedirectUrl(HttpServletRequest request, HttpServletResponse response, Long userId, String eteamsId, String redirectUrl) {
        // an eteamsId that maps to no employee means a fresh login is required
        Long employeeId = weaverCasUserInfoService.getEmployeeIdByEteamsId(eteamsId);
        boolean needLogin = employeeId == null;
        // The client IP is resolved once up front and is used only when a new login is needed.
        String realIp = IpUtil.getRealIp(request);
        if (needLogin) {
            eteamsId = ebLogin(userId, realIp);
        }
        // An existing eteamsId is written to the response again as well. An empty one, such as
        // from a login that returned no id, leaves the response without it.
        if (StringUtil.isNotEmpty(eteamsId)) {
            SecurityCasUtils.writeEteamsId(response, eteamsId);
        }
        try {
            // Decoding comes before the target check, so an encoded value such as
            // https%3A%2F%2Fhost%2Fx is judged by its real host. If decoding fails, the error is
            // logged and the undecoded value goes on to the check.
            redirectUrl = URLDecoder.decode(redirectUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("免登录auth接口 参数异常：{} ", redirectUrl, e);
        }
        // A rejected target ends the call with no redirect and no error response, while the
        // eteamsId written above stays in place.
        if (!isLocalRedirect(request, redirectUrl)) {
            log.error("免登录auth接口 跳转地址不合法：{} ", redirectUrl);
            return;
        }
        try {
            log.debug("免登录接口跳转地址:{}", redirectUrl);
            response.sendRedirect(redirectUrl);
        } catch (IOException e) {
            log.error("免登录auth接口异常 anonymous", e);
        }
    }

    private boolean isLocalRedirect(HttpServletRequest request, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return true;
            }
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null
                    && uri.getHost().equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private void addSameSiteAttribute(HttpServletResponse response) {
        Collection<String> headers = response.getHeaders("Set-Cookie");
        boolean firstHeader = true;
        for (String header : headers) {
            if (firstHeader) {
                response.setHeader("Set-Cookie", String.format("%s; %s", header, "SameSite=None;Secure"));
                firstHeader = false;
                continue;
            }
            response.addHeader("Set-Cookie", String.format("%s; %s", header, "SameSite=None;Secure"));
        }
    }
}

package com.zalmevel.ebuilder.form.filter;

import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.filter.thirdparty.ThirdPartyAppPermission;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerMapping;

/**
 * The third-party (special) app check of the /api/bs/ requests, made before the app edit-right check:
 * a request passes here when its handler is open to third-party apps ({@link ThirdPartyAppPermission} on
 * the method or its controller) and
 * <ul>
 * <li>the handler is public to every app (publicPermission), or</li>
 * <li>the grant is per app (authType "app"): the app of the request (apid / appId parameter or path
 *     variable) has a form whose third-party setting allows one of the handler's menus, or</li>
 * <li>otherwise: the form of the request (objId parameter or path variable) has a third-party setting
 *     allowing one of the handler's menus (menuTypes, or menuType when none are listed).</li>
 * </ul>
 * The third-party settings are the rows of ebdf_obj_tpa_config (form, menu type name, allow_set 1 = allowed)
 * of the user's tenant. Anything else does not pass here, and the caller goes on with its own check.
 */
@Component
public class ThirdPartyAppFormPermissionFilter {

    private static final Logger logger = LoggerFactory.getLogger(ThirdPartyAppFormPermissionFilter.class);

    /**
     * Compared ignoring case, so an authType of App also counts.
     */
    private static final String AUTH_TYPE_APP = "app";

    /**
     * Tried in this order; the first numeric value wins.
     */
    private static final List<String> APP_ID_NAMES = Arrays.asList("apid", "apId", "appid", "appId");

    private static final List<String> OBJ_ID_NAMES = Arrays.asList("objId", "objid");

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * True only when this check alone grants access; false leaves the decision to the caller's own
     * check.
     */
    public boolean havePermission(HttpServletRequest request, HttpServletResponse response, SimpleEmployee user) {
        // Without a request or a user there is nothing to check against.
        if (request == null || user == null) {
            return false;
        }
        // Set by Spring MVC's handler mapping; before a handler is chosen it is null and nothing
        // passes here.
        ThirdPartyAppPermission permission = permissionOf(request.getAttribute(HandlerMapping.BEST_MATCHING_HANDLER_ATTRIBUTE));
        if (permission == null) {
            return false;
        }
        // Public handlers need neither the database nor an id from the request.
        if (permission.publicPermission()) {
            return true;
        }
        List<String> menuTypes = menuTypesOf(permission);
        try {
            if (AUTH_TYPE_APP.equalsIgnoreCase(permission.authType())) {
                // For per-app grants only the app id counts; a missing or non-numeric one fails.
                Long appId = longParam(request, APP_ID_NAMES);
                return appId != null && appAllows(appId, menuTypes, user.getTenantKey());
            }
            // Otherwise only the form id counts; a missing or non-numeric one fails.
            Long objId = longParam(request, OBJ_ID_NAMES);
            return objId != null && formAllows(objId, menuTypes, user.getTenantKey());
        } catch (DataAccessException e) {
            logger.error("third-party app permission check failed: {}", e.getMessage());
            return false;
        }
    }

    /** The annotation of the handler method, else of its controller; null for another handler. */
    private static ThirdPartyAppPermission permissionOf(Object handler) {
        // Only controller methods carry the annotation; other handler kinds never pass here.
        if (!(handler instanceof HandlerMethod)) {
            return null;
        }
        HandlerMethod method = (HandlerMethod) handler;
        // The method's annotation wins over its controller's; find semantics also see
        // meta-annotations and inherited declarations.
        ThirdPartyAppPermission permission = AnnotatedElementUtils.findMergedAnnotation(method.getMethod(), ThirdPartyAppPermission.class);
        if (permission == null) {
            permission = AnnotatedElementUtils.findMergedAnnotation(method.getBeanType(), ThirdPartyAppPermission.class);
        }
        return permission;
    }

    private static List<String> menuTypesOf(ThirdPartyAppPermission permission) {
        // menuTypes overrides menuType when it lists any. The list is never empty, so each IN
        // clause gets at least one placeholder; duplicates are dropped.
        MenuType[] types = permission.menuTypes().length > 0 ? permission.menuTypes() : new MenuType[]{permission.menuType()};
        return Arrays.stream(types).map(MenuType::name).distinct().collect(Collectors.toList());
    }

    /** The first of the names given as a number, from the request parameters, then the path variables. */
    @SuppressWarnings("unchecked")
    private static Long longParam(HttpServletRequest request, List<String> names) {
        // All parameters come before all path variables, so an apid parameter beats an appId path
        // variable.
        List<String> values = new ArrayList<>();
        for (String name : names) {
            values.add(request.getParameter(name));
        }
        Object vars = request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
        Map<String, String> pathVariables = vars instanceof Map ? (Map<String, String>) vars : Collections.emptyMap();
        for (String name : names) {
            values.add(pathVariables.get(name));
        }
        for (String value : values) {
            // Spaces are trimmed first; signs, decimals and blanks are skipped, e.g. -5 or 1.5.
            if (StringUtils.isNotBlank(value) && StringUtils.isNumeric(value.trim())) {
                return Long.valueOf(value.trim());
            }
        }
        return null;
    }

    private boolean formAllows(Long objId, List<String> menuTypes, String tenantKey) {
        // Only the placeholder count goes into the SQL text; every value, menu types included, is
        // bound. A null delete_type counts as not deleted.
        String sql = "select count(*) from ebdf_obj_tpa_config where obj_id = ? and allow_set = 1 and tenant_key = ?"
                + " and (delete_type = 0 or delete_type is null) and menu_type in (" + marks(menuTypes.size()) + ")";
        // Argument order must follow the placeholders: obj_id, tenant_key, then the menu types.
        List<Object> args = new ArrayList<>(Arrays.asList(objId, tenantKey));
        args.addAll(menuTypes);
        Integer count = jdbcTemplate.queryForObject(sql, Integer.class, args.toArray());
        return count != null && count > 0;
    }

    private boolean appAllows(Long appId, List<String> menuTypes, String tenantKey) {
        // One allowed setting on any undeleted form of the app is enough to grant the whole app.
        String sql = "select count(*) from ebdf_obj_tpa_config c join ebdf_obj o on o.id = c.obj_id"
                + " where o.app_id = ? and c.allow_set = 1 and c.tenant_key = ? and (c.delete_type = 0 or c.delete_type is null)"
                + " and (o.delete_type = 0 or o.delete_type is null) and c.menu_type in (" + marks(menuTypes.size()) + ")";
        // Argument order must follow the placeholders: app_id, tenant_key, then the menu types.
        List<Object> args = new ArrayList<>(Arrays.asList(appId, tenantKey));
        args.addAll(menuTypes);
        Integer count = jdbcTemplate.queryForObject(sql, Integer.class, args.toArray());
        return count != null && count > 0;
    }

    private static String marks(int n) {
        // e.g. 3 gives "?, ?, ?". 0 would give an empty string, which menuTypesOf never allows.
        return String.join(", ", Collections.nCopies(n, "?"));
    }
}

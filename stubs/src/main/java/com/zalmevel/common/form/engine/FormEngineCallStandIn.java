/*
 * Stand-in for the platform's form engine host (not in this repository), as far as it calls a module's overrides: the
 * engine looks up the module's bean by its name (ebuilderform_FormCoreService, ebuilderFormFreeFormService, ...) and
 * calls one of its members. This route does that call: POST /api/ebuilder/form/engine/{bean}/{method}?cid=<object id>
 * (checked by the form service's LicenseFilter as its form routes), the body a JSON array of the member's arguments in
 * order without its SimpleEmployee or User, which is the request's user. Only beans named ebuilderform... (any case) are called.
 */
package com.zalmevel.common.form.engine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;

@RestController
public class FormEngineCallStandIn {

    @Autowired
    private ApplicationContext context;

    @PostMapping("/api/ebuilder/form/engine/{bean}/{method}")
    public WeaResult<?> call(@PathVariable String bean, @PathVariable String method, @RequestBody(required = false) String body) throws Throwable {
        if (!bean.toLowerCase().startsWith("ebuilderform") || !context.containsBean(bean)) {
            return WeaResult.fail("no form engine override: " + bean, false);
        }
        Object target = context.getBean(bean);
        JSONArray args = body == null || body.isBlank() ? new JSONArray() : JSON.parseArray(body);
        // the members of the bean's own class: a proxy's (CGLIB) overrides have no generic types
        for (Method m : ClassUtils.getUserClass(AopUtils.getTargetClass(target)).getMethods()) {
            Class<?>[] classes = m.getParameterTypes();
            if (!m.getName().equals(method) || Arrays.stream(classes).filter(t -> !isUser(t)).count() != args.size()) {
                continue;
            }
            Type[] types = m.getGenericParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0, a = 0; i < types.length; i++) {
                values[i] = isUser(classes[i]) ? UserContext.getCurrentUser()
                        : JSON.parseObject(JSON.toJSONString(args.get(a++)), types[i]);
            }
            Object answer;
            try {
                answer = m.invoke(target, values);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return answer instanceof WeaResult ? (WeaResult<?>) answer : WeaResult.success(answer);
        }
        return WeaResult.fail("no member " + method + " of " + bean + " with " + args.size() + " arguments", false);
    }

    /** An argument that the request's user fills. */
    private static boolean isUser(Class<?> type) {
        return type == SimpleEmployee.class || type == User.class;
    }
}

/*
 * Picks the Spring beans of a hook type whose HandleInstallerBean annotation fits a service, a
 * module and a method name, then returns them sorted by the annotation's order. The public lookups
 * fix the method: handle services use "update" only when the import type equals it ignoring case,
 * and the empty method otherwise. Roll-back services use "rollBack" and pass no module.
 */
package com.zalmevel.ebuilder.common.installer.handle.util;

import com.zalmevel.ebuilder.common.installer.common.annotation.HandleInstallerBean;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.handle.parent.EbInstallerHandleService;
import com.zalmevel.ebuilder.common.installer.handle.parent.EbInstallerRollBackHandleService;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Finds the import hook beans (marked with {@link HandleInstallerBean}) for a service, an import type (module) and a
 * method ("update" for update imports, "rollBack" for roll-backs, "" otherwise), in their order.
 */
public class EbInstallerUtils {

    public static final String METHOD_UPDATE = "update";
    public static final String METHOD_ROLLBACK = "rollBack";

    private EbInstallerUtils() {
    }

    public static List<EbInstallerHandleService> getHandleService(EbuilderInstallerContext context) {
        return getHandleService(context.getIetype(), context.getServiceName(), context.getImportType());
    }

    public static List<EbInstallerHandleService> getHandleService(String ietype, String serviceName, String importType) {
        // Any other import type, null included, maps to the empty method, so only beans annotated
        // with an empty method match.
        String method = METHOD_UPDATE.equalsIgnoreCase(importType) ? METHOD_UPDATE : "";
        return find(EbInstallerHandleService.class, ietype, serviceName, method);
    }

    public static List<EbInstallerRollBackHandleService> getRollBackHandleService(String serviceName) {
        // A null module makes matches skip the module test, so roll-back beans of any module can
        // match.
        return find(EbInstallerRollBackHandleService.class, null, serviceName, METHOD_ROLLBACK);
    }

    static <T> List<T> find(Class<T> type, String module, String service, String method) {
        List<T> result = new ArrayList<>();
        List<Integer> orders = new ArrayList<>();
        Map<String, T> beans = EbuilderSpringUtils.getBeansOfType(type);
        for (T bean : beans.values()) {
            // The annotation is read from the target class because a proxied bean's runtime class
            // may not carry it. Beans without the annotation are skipped.
            HandleInstallerBean ann = AnnotationUtils.findAnnotation(AopUtils.getTargetClass(bean), HandleInstallerBean.class);
            if (ann == null || !matches(ann.service(), ann.module(), ann.method(), module, service, method)) {
                continue;
            }
            result.add(bean);
            // orders stays index-aligned with result so that sortByOrder can pair each bean with
            // its order.
            orders.add(ann.order());
        }
        return sortByOrder(result, orders);
    }

    public static boolean matches(String annService, String annModule, String annMethod, String module, String service, String method) {
        // Empty annotation values act as wildcards, and a null service or module in the query also
        // accepts any value. Example: annModule "form, report" with module "REPORT" matches after
        // trimming and a case-insensitive comparison.
        if (!annService.isEmpty() && service != null && !annService.equalsIgnoreCase(service)) {
            return false;
        }
        if (module != null && !annModule.isEmpty()
                && Arrays.stream(annModule.split(",")).map(String::trim).noneMatch(module::equalsIgnoreCase)) {
            return false;
        }
        // The method has no wildcard: an empty annotation method matches only a null or empty
        // query method.
        return annMethod.equalsIgnoreCase(method == null ? "" : method);
    }

    public static <T> List<T> sortByOrder(List<T> beans, List<Integer> orders) {
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            idx.add(i);
        }
        // List.sort is stable, so beans with equal orders keep the iteration order of the bean
        // map.
        idx.sort(Comparator.comparing(orders::get));
        List<T> sorted = new ArrayList<>();
        idx.forEach(i -> sorted.add(beans.get(i)));
        return sorted;
    }
}

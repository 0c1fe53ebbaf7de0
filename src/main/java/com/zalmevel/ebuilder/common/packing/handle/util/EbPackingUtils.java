/*
 * Selects, from every Spring bean implementing EbPackingHandleService, those whose
 * HandlePackingBean annotation matches a service name and export type, and returns them sorted by
 * the annotation's order. The context overload only reads those two keys from an
 * EbuilderPackingContext.
 */
package com.zalmevel.ebuilder.common.packing.handle.util;

import com.zalmevel.ebuilder.common.installer.handle.util.EbInstallerUtils;
import com.zalmevel.ebuilder.common.packing.common.annotation.HandlePackingBean;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.handle.parent.EbPackingHandleService;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the packing hook beans (marked with {@link HandlePackingBean}) of a service and an export type, in their order.
 */
public class EbPackingUtils {

    private EbPackingUtils() {
    }

    public static List<EbPackingHandleService> getHandleService(EbuilderPackingContext context) {
        return getHandleService(context.getServiceName(), context.getIetype());
    }

    public static List<EbPackingHandleService> getHandleService(String serviceName, String ietype) {
        List<EbPackingHandleService> result = new ArrayList<>();
        List<Integer> orders = new ArrayList<>();
        for (EbPackingHandleService bean : EbuilderSpringUtils.getBeansOfType(EbPackingHandleService.class).values()) {
            // AopUtils.getTargetClass looks past Spring proxies so the annotation on the
            // implementing class is found; beans without the annotation are skipped.
            HandlePackingBean ann = AnnotationUtils.findAnnotation(AopUtils.getTargetClass(bean), HandlePackingBean.class);
            if (ann != null && EbInstallerUtils.matches(ann.service(), ann.module(), ann.method(), ietype, serviceName, ann.method())) {
                result.add(bean);
                // orders grows in step with result, so index i of orders holds the order of bean
                // i.
                orders.add(ann.order());
            }
        }
        // The two parallel lists go to EbInstallerUtils.sortByOrder; with no matching bean both
        // are empty when passed in.
        return EbInstallerUtils.sortByOrder(result, orders);
    }
}

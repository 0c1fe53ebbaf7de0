/*
 * Passes copy and export of a layout component to the EBComponentHandler bean whose component type
 * matches the component's type, ignoring case. The handler is looked up again from the Spring bean
 * provider on every call. When no handler matches, copy does nothing and export returns null.
 */
package com.zalmevel.ebuilder.designer.sdk.support;

import com.zalmevel.ebuilder.common.handler.EBComponentHandler;
import com.zalmevel.ebuilder.common.handler.export.ResourceEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;

import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Component;

@Component
public class LayoutComponentSupport {


    /**
     * Nothing is returned, so any effect of the copy comes from the handler's handleCopy, which
     * gets params unchanged.
     */
    public void onCopy(LayoutComponentEntity layoutComponent, Map<String, Object> params){
        EBComponentHandler layoutComponentHandler = getComponentHandler(layoutComponent.getType());
        if(layoutComponentHandler != null){
            layoutComponentHandler.handleCopy(layoutComponent,params);
        }
    }

    public ResourceEntity onExport(LayoutComponentEntity layoutComponent, Map<String, Object> params){
        EBComponentHandler layoutComponentHandler = getComponentHandler(layoutComponent.getType());
        if(layoutComponentHandler != null){
            return layoutComponentHandler.handleExport(layoutComponent,params);
        }
        return null;
    }

    /**
     * The first match in the provider's iteration order wins. A null type never matches, because
     * equalsIgnoreCase(null) is false, so the method returns null.
     */
    private EBComponentHandler getComponentHandler(String type){
        ObjectProvider<EBComponentHandler> objectProvider = EbuilderSpringUtils.getBeanProvider(EBComponentHandler.class);
        Iterator<EBComponentHandler> iterator = objectProvider.iterator();
        while(iterator.hasNext()) {
            EBComponentHandler layoutComponentHandler = iterator.next();
            if (layoutComponentHandler.getComponentType().equalsIgnoreCase(type)) {
                return layoutComponentHandler;
            }
        }
        return null;
    }
}

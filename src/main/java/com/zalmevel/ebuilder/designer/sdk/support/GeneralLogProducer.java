/*
 * Sends component log entries to the logger template, first rewriting the values of element edits.
 * For each entry marked as an element edit, it looks up the EBComponentHandler beans and uses the
 * first one whose component type matches the new value's type, ignoring case. That handler's
 * handleLog turns the old and new components into the values that get logged. If no handler
 * matches, both values are cleared. Every entry then gets fixed module and function names before
 * it is written.
 */
package com.zalmevel.ebuilder.designer.sdk.support;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.function.logger.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.common.function.logger.LogEntity;
import com.zalmevel.ebuilder.common.function.logger.LogOperateType;
import com.zalmevel.ebuilder.common.function.logger.LogService;
import com.zalmevel.ebuilder.common.handler.EBComponentHandler;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Ordered.LOWEST_PRECEDENCE puts this bean last wherever Spring sorts LogService implementations
 * by order.
 */
@Component
@Order(Ordered.LOWEST_PRECEDENCE)
public class GeneralLogProducer implements LogService{

    private EbuilderLoggerTemplate ebuilderLoggerTemplate;

    public GeneralLogProducer(EbuilderLoggerTemplate ebuilderLoggerTemplate) {
        this.ebuilderLoggerTemplate = ebuilderLoggerTemplate;
    }

    @Override
    public void saveLog(BelongModule moduleType, List<LogEntity> logEntities) {
        // A null or empty list returns at once, and nothing is written.
        if (logEntities == null || logEntities.size() == 0){
            return;
        }
        logEntities.forEach(logEntity -> {
            if(logEntity.getOperateType() == LogOperateType.editElement){
                // Edit-element entries must carry LayoutComponentEntity values; any other type
                // fails these casts with ClassCastException.
                LayoutComponentEntity newValue = (LayoutComponentEntity) logEntity.getNewValue();
                LayoutComponentEntity oldValue = (LayoutComponentEntity) logEntity.getOldValue();
                // The handler beans are fetched again for each edited entry.
                ObjectProvider<EBComponentHandler> objectProvider = EbuilderSpringUtils.getBeanProvider(EBComponentHandler.class);
                Iterator<EBComponentHandler> iterator = objectProvider.iterator();
                boolean isHandled = false;
                while(iterator.hasNext()) {
                    EBComponentHandler layoutComponentHandler = iterator.next();
                    if (!layoutComponentHandler.getComponentType().equalsIgnoreCase(newValue.getType())) continue;
                    // The returned array is read by position: index 0 becomes the old value and
                    // index 1 the new value.
                    Object[] values = layoutComponentHandler.handleLog(oldValue, newValue);
                    logEntity.setOldValue(values[0]);
                    logEntity.setNewValue(values[1]);
                    isHandled = true;
                    break;
                }
                // With no matching handler, the entry is still written but holds neither value.
                if(!isHandled){
                    logEntity.setOldValue(null);
                    logEntity.setNewValue(null);
                }
            }

            // These names are set on every entry, edited or not, just before it is written.
            logEntity.setModuleName("ebdd");
            logEntity.setFunctionName("eb_component");
            ebuilderLoggerTemplate.writeLog(logEntity);
        });
    }

}

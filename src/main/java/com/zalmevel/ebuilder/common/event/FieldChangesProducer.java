package com.zalmevel.ebuilder.common.event;

import com.zalmevel.ebuilder.common.event.dto.TableInfo;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.stereotype.Component;

/**
 * Announces that the fields of a table (form object) changed: the TableInfo goes out as a Spring
 * application event, for the data source caches and anyone else listening.
 */
@Component
public class FieldChangesProducer implements ApplicationEventPublisherAware {

    /**
     * Static so that callers need no bean; set when Spring sets up the component.
     */
    private static ApplicationEventPublisher publisher;

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        publisher = applicationEventPublisher;
    }

    public static void fieldChanges(TableInfo tableInfo) {
        // Before that, or for null info, the change is quietly not announced.
        if (publisher != null && tableInfo != null) {
            publisher.publishEvent(tableInfo);
        }
    }
}

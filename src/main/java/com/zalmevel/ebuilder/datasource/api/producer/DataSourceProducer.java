package com.zalmevel.ebuilder.datasource.api.producer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

/**
 * Announces changes of external data source connections. The program has no message queue: the
 * message is published as an application event (ExternalDataConnMessage) for listeners in the
 * program, and logged.
 */
@Component
public class DataSourceProducer {

    private static final Logger logger = LoggerFactory.getLogger(DataSourceProducer.class);

    private final ApplicationEventPublisher publisher;

    public DataSourceProducer(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    public void sendExternalDataConnMessage(String message) {
        // Logging comes before publishing, so the change is logged even if a listener throws.
        logger.info("external data connection changed: {}", message);
        publisher.publishEvent(new ExternalDataConnMessage(message));
    }

    /**
     * Tells the data source caches of a service (its group name) that the table tableId changed: published as
     * a DataSourceCacheMessage for the listeners in the program, and logged.
     */
    public void sendCacheMessage(String serviceName, String tableId) {
        logger.info("data source cache of {} changed: table {}", serviceName, tableId);
        publisher.publishEvent(new DataSourceCacheMessage(serviceName, tableId));
    }

    /**
     * Event payload of sendCacheMessage. It is immutable, and neither value is checked for null.
     */
    public static class DataSourceCacheMessage {

        private final String serviceName;

        private final String tableId;

        public DataSourceCacheMessage(String serviceName, String tableId) {
            this.serviceName = serviceName;
            this.tableId = tableId;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getTableId() {
            return tableId;
        }
    }

    /**
     * Event payload of sendExternalDataConnMessage: only the message text, not checked for null.
     */
    public static class ExternalDataConnMessage {

        private final String message;

        public ExternalDataConnMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}

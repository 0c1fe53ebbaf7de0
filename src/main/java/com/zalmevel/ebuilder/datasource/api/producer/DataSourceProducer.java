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
        logger.info("external data connection changed: {}", message);
        publisher.publishEvent(new ExternalDataConnMessage(message));
    }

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

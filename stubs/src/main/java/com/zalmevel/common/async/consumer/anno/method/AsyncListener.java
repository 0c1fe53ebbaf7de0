// Stand-in for the platform's message-queue library: marks a method that consumes the messages of the given queues
// (names may hold ${...} placeholders). AsyncClient delivers them in this process.
package com.zalmevel.common.async.consumer.anno.method;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AsyncListener {

    String[] queues() default {};

    /** a topic is a queue of that name */
    String topic() default "";
}

package com.zalmevel.ebuilder;

import org.apache.ibatis.annotations.Mapper;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts the e-builder back end: every part's controllers, services, RPC services and mappers are beans of
 * this one program.
 */
@SpringBootApplication(scanBasePackages = "com.zalmevel", nameGenerator = EbuilderApplication.PartBeanNameGenerator.class)
@MapperScan(basePackages = "com.zalmevel", annotationClass = Mapper.class, nameGenerator = EbuilderApplication.PartBeanNameGenerator.class)
public class EbuilderApplication {

    public static void main(String[] args) {
        SpringApplication.run(EbuilderApplication.class, args);
    }

    /**
     * The parts hold classes of the same simple name in several packages. The first class keeps the usual bean
     * name (the one that {@code getBean("...")} and {@code @Qualifier} look up); a later class of the same
     * simple name is named by its full class name, so that both stand.
     */
    public static class PartBeanNameGenerator extends AnnotationBeanNameGenerator {
        /**
         * Static, so the scan's generator, the mapper scan's and PartRpcServiceRegistrar's own
         * instance share one record of the names taken.
         */
        private static final Map<String, String> TAKEN = new ConcurrentHashMap<>();

        @Override
        public String generateBeanName(BeanDefinition definition, BeanDefinitionRegistry registry) {
            String name = super.generateBeanName(definition, registry);
            String className = definition.getBeanClassName();
            // ConcurrentHashMap takes no null value, so a definition without a class name is
            // recorded as the text "null".
            String owner = TAKEN.putIfAbsent(name, String.valueOf(className));
            // The same class asked again gets its first name back. Example:
            // com.zalmevel.a.FooService, then com.zalmevel.b.FooService, give "fooService" and
            // "com.zalmevel.b.FooService".
            return owner == null || owner.equals(className) ? name : className;
        }
    }
}

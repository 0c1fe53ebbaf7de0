package com.zalmevel.ebuilder;

import java.lang.reflect.AnnotatedElement;
import javax.annotation.Resource;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.annotation.CommonAnnotationBeanPostProcessor;

/**
 * {@code @Resource} looks a bean up by the field's name first. The parts were written for several servers, and as
 * beans of one program a field such as {@code LockUtil lockUtil} may meet a bean of that name from another part, of
 * another type; such a field is then served by its type, as it would be where no bean carries its name. A name given
 * in the annotation is kept.
 */
public class TypeMatchingResourceProcessor extends CommonAnnotationBeanPostProcessor {

    @Override
    protected Object autowireResource(BeanFactory factory, LookupElement element, String requestingBeanName) {
        String name = element.getName();
        Resource resource = ((AnnotatedElement) element.getMember()).getAnnotation(Resource.class);
        // A name given in @Resource(name = ...) always goes the usual way, even to a bean of
        // another type.
        boolean namedByField = resource == null || resource.name().isEmpty();
        // Only a bean of that name and of another type is passed over; with no bean of that name
        // the usual lookup already goes by type.
        if (namedByField && factory instanceof AutowireCapableBeanFactory && factory.containsBean(name)
                && !factory.isTypeMatch(name, element.getLookupType())) {
            // Resolved by type, so no candidate or several fail as they would with @Autowired.
            return ((AutowireCapableBeanFactory) factory).resolveDependency(element.getDependencyDescriptor(), requestingBeanName);
        }
        return super.autowireResource(factory, element, requestingBeanName);
    }

    /** Put in place of Spring's own {@code @Resource} processor (registered in META-INF/spring.factories). */
    public static class Installer implements ApplicationContextInitializer<ConfigurableApplicationContext> {
        @Override
        public void initialize(ConfigurableApplicationContext context) {
            if (context instanceof BeanDefinitionRegistry) {
                BeanDefinitionRegistry registry = (BeanDefinitionRegistry) context;
                String name = AnnotationConfigUtils.COMMON_ANNOTATION_PROCESSOR_BEAN_NAME;
                // Removed first, so the swap does not hang on whether the registry lets a
                // definition be overridden; Spring adds its own processor only under a name still
                // free.
                if (registry.containsBeanDefinition(name)) {
                    registry.removeBeanDefinition(name);
                }
                registry.registerBeanDefinition(name, new RootBeanDefinition(TypeMatchingResourceProcessor.class));
            }
        }
    }
}

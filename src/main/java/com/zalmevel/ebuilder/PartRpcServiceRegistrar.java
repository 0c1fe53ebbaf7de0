package com.zalmevel.ebuilder;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.RegexPatternTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Makes every RPC service of the parts (classes in {@code rest.impl}, {@code rest.external.impl}, {@code rpc} and
 * {@code dubbo} packages) a bean of the program, also those that carry no stereotype, such as the {@code Default*}
 * fallbacks of the API parts, and the {@code Default*...Service/Impl/Rest} fallbacks of the client parts wherever their
 * package (e.g. the form client's).
 * A {@code Default*} fallback stays out of autowiring by type where another bean of the program implements the same
 * interface, so the real service answers and the fallback serves only the interfaces that nothing else implements.
 */
@Component
public class PartRpcServiceRegistrar implements BeanDefinitionRegistryPostProcessor {

    /**
     * Matched against the whole class name. It takes a class directly in a rest.impl,
     * rest.external.impl, rpc or dubbo package, because [^.]+ allows no subpackage:
     * com.zalmevel.form.rpc.FormRpc matches, com.zalmevel.form.rpc.sub.X does not. It also takes a
     * class anywhere under com.zalmevel whose simple name starts with Default and ends with
     * Service, Impl or Rest.
     */
    private static final Pattern RPC_PACKAGES = Pattern.compile("com\\.zalmevel\\..*\\.((rest\\.(external\\.)?impl|rpc|dubbo)\\.[^.]+|Default[^.]*(Service|Impl|Rest))");

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) {
        // Class names of the beans defined so far, so a class already picked up by component
        // scanning is not registered a second time. A factory-method bean adds null here.
        Set<String> registered = new HashSet<>();
        for (String name : registry.getBeanDefinitionNames()) {
            registered.add(registry.getBeanDefinition(name).getBeanClassName());
        }
        // With false the default stereotype filters are off, so classes without an annotation are
        // found and only the pattern decides.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new RegexPatternTypeFilter(RPC_PACKAGES));
        EbuilderApplication.PartBeanNameGenerator names = new EbuilderApplication.PartBeanNameGenerator();
        for (BeanDefinition candidate : scanner.findCandidateComponents("com.zalmevel")) {
            // The scanner still passes abstract classes that have lookup methods; the isConcrete
            // check keeps those out.
            if (candidate instanceof AnnotatedBeanDefinition
                    && ((AnnotatedBeanDefinition) candidate).getMetadata().isConcrete()
                    && !registered.contains(candidate.getBeanClassName())) {
                // If the name is already taken, the registry either replaces that bean or throws,
                // depending on whether it allows overriding.
                registry.registerBeanDefinition(names.generateBeanName(candidate, registry), candidate);
            }
        }
        // The second pass covers every definition, including those just added. A definition whose
        // class cannot be loaded goes in neither list.
        List<Class<?>> services = new ArrayList<>();
        List<BeanDefinition> fallbacks = new ArrayList<>();
        for (String name : registry.getBeanDefinitionNames()) {
            BeanDefinition definition = registry.getBeanDefinition(name);
            Class<?> type = load(definition.getBeanClassName());
            if (type != null) {
                // The simple name alone decides: any other bean counts as a possible real
                // implementation, and one fallback never shadows another.
                if (type.getSimpleName().startsWith("Default")) {
                    fallbacks.add(definition);
                } else {
                    services.add(type);
                }
            }
        }
        for (BeanDefinition fallback : fallbacks) {
            // Not null here, since only loaded types went into fallbacks.
            for (Class<?> api : ClassUtils.getAllInterfacesForClassAsSet(load(fallback.getBeanClassName()))) {
                // Only the program's own interfaces count, and one implementing bean is enough.
                // Example: DefaultFooService and FooServiceImpl both implement FooService, so
                // DefaultFooService is no longer injected by type.
                if (api.getName().startsWith("com.zalmevel") && services.stream().anyMatch(api::isAssignableFrom)) {
                    fallback.setAutowireCandidate(false);
                }
            }
        }
    }

    /**
     * Gives null for a definition without a class name or for a class that fails to load or link,
     * so startup skips it instead of failing.
     */
    private static Class<?> load(String className) {
        try {
            return className == null ? null : ClassUtils.forName(className, PartRpcServiceRegistrar.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * Nothing to do here: all the work is done on the registry before any bean is created.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
    }
}

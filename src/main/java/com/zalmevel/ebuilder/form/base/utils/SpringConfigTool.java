/*
 * Exposes the Spring ApplicationContext through static methods, and reads properties from the
 * application file for the current run mode on the classpath. Spring calls setApplicationContext
 * when it creates this component, so getBean works only after that point.
 */
package com.zalmevel.ebuilder.form.base.utils;

import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * spring配置文件解析工具
 */

@Component
public class SpringConfigTool implements ApplicationContextAware {

    /**
     * Static so the static getBean can reach the context that Spring handed to the component
     * instance.
     */
    private static ApplicationContext ac = null;

    private static Properties contextProperties = null;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        ac = applicationContext;
    }

    /**
     * 获得bean
     * @param beanName
     * @return
     */
    public static synchronized Object getBean(String beanName) {
        return ac.getBean(beanName);
    }

    public static String getContextProperties(String key){
        // The Properties object is created on the first call and then kept. Load errors are
        // ignored, so if the file is missing or unreadable, every later lookup returns null and
        // the file is never loaded again.
        if(contextProperties == null){
            contextProperties = new Properties();
            // The file name depends on RunModeUtils.getMode(): mode "dev", for example, reads
            // application-dev.properties.
            InputStream in = SpringConfigTool.class.getClassLoader().getResourceAsStream("application-" + RunModeUtils.getMode() + ".properties");
            try {
                contextProperties.load(in);
                in.close();
            } catch (Exception e) {
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return contextProperties.getProperty(key);
    }
}

package com.zalmevel.ebuilder.datasource.api.configration;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class DataSourceInterceptorConfig implements WebMvcConfigurer {

    /**
     * 注入自定义拦截器
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The interceptor is created with new rather than taken from the context, so it cannot
        // receive injected beans.
        registry.addInterceptor(new DataSourceInterceptor())
                // 拦截的请求路径
                .addPathPatterns("/sapi/**")
                //拦截器执行顺序
                .order(100);
    }

}

/*
 * Around advice for every method that carries DataSourceAspectAction. It looks through the
 * method's parameter names for one called module and takes that argument's text as the service
 * name. When that text is empty, it falls back to this application's spring.application.name. The
 * call then proceeds with the original argument array, and its result or exception passes back
 * unchanged.
 */
package com.zalmevel.ebuilder.datasource.api.configration;

import com.jayway.jsonpath.internal.Utils;
import com.zalmevel.ebuilder.datasource.api.service.CheckService;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 使用AOP切面处理带DataSourceAspectAction注解的方法
 */
@Aspect
@Component
public class ActionAspect {

    private static final Logger logger = LoggerFactory.getLogger(ActionAspect.class);

    @Autowired
    private CheckService checkService;
    /**
     * When spring.application.name is missing, this is an empty string rather than a startup
     * failure, because of the default after the colon.
     */
    @Value("${spring.application.name:}")
    private String currentService;

    /**
     * 声明切点
     */
    @Pointcut("@annotation(com.zalmevel.ebuilder.datasource.api.configration.DataSourceAspectAction)")
    public void annotationPoinCut() {

    }

    /**
     * 环绕通知(在访问注解下的方法时生效)
     */
    @Around("annotationPoinCut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        String[] parameterNames = signature.getParameterNames();
        Object[] args = joinPoint.getArgs();
        int index = 0;
        try {
            String serviceName = "";
            for (String pname : parameterNames) {
                if("module".equals(pname)) {
                    // String concatenation turns a null argument into the text "null", which is
                    // not empty, so the fallback below is not taken in that case.
                    serviceName = args[index] + "";
                    break;
                }
                index ++;
            }
            if(Utils.isEmpty(serviceName)) {
                //未传module时使用当前服务
                serviceName = currentService;
            }

            Object proceed = joinPoint.proceed(args);

            return proceed;
        } catch (Throwable e) {
            throw e;
        }
    }
}

/*
 * Runs a startup check, in the background, for each interface that the configured dubbo XML files
 * expose as a dubbo service. It derives a parsing class name by swapping the package prefix and
 * checks that the class has a public method matching each interface method by name and parameter
 * types. run gates the work on isCheck. checkEbBusinessIdParseMethodImplement then gathers
 * interface names from getDubboServiceInterfaces, compares each interface with its parsing class
 * through getNotImplementMethod, and logs what is missing. The resulting list is passed to
 * addDataToDefaultNode, which stores it through EbBusinessIdService on a second thread and retries
 * with doubling waits.
 */
package com.zalmevel.ebuilder.form.ebbusinessid;

import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.ebuilder.common.remote.ServerRpcService;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbBusinessIdPath;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbBusinessIdReason;
import com.zalmevel.publishkit.api.config.PublishkitConfig;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 启动时检测eb业务ID解析类是否实现了dubbo.xml中rpc接口的方法
 * 检测完成后将未实现列表添加到默认节点
 */
@Configuration
public class EbBusinessIdCheckComponent implements ApplicationRunner {
    private static final Logger LOG = LoggerFactory.getLogger(EbBusinessIdCheckComponent.class);

    /**
     * rpc接口路径前缀
     */
    private static final String PREFIX_RPC_SERVICE_PATH = "com.zalmevel";

    /**
     * eb业务ID解析类路径前缀
     */
    private static final String PREFIX_EBBUSINESSID_IMPLEMENT_PATH = "com.zalmevel.ebuilder.parameterassist";

    /**
     * dubbo.xml所在通配路径
     */
    private static final String DUBBO_XML_FILE = "classpath*:applicationContext-*-dubbo.xml";

    /**
     * dubbo.xml文件中标签的前缀
     */
    private static final String DUBBO_SERVICE_PREFIX = "dubbo";

    /**
     * dubbo.xml文件中service标签
     */
    private static final String DUBBO_SERVICE_TAG = "service";
    /**
     * dubbo.xml文件中的命名空间
     */
    private static final String DUBBO_NAME_SPACE = "http://code.alibabatech.com/schema/dubbo";

    private static final String INTERFACE = "interface";
    /**
     * Width that line() pads each log title to, filling both sides with LINE_TAG; a title longer
     * than this makes line() throw.
     */
    private static final int LINE_LENGTH = 60;
    private static final String LINE_TAG = "*";

    /**
     * Compared against the deploy environment string from BaseEnvInfoService in isCheck.
     */
    private static final String PRIVATE_DEPLOY = "private";
    private static final String PUBLIC_DEPLOY = "public";

    /**
     * 存储数据超时时间
     */
    private static final long TIME_OUT = 1000 * 60 * 60L;

    /**
     * 控制是否开启检测功能的开关，默认关闭
     */
    @Value(value = "${weaver.ebuilder.analysis.switched:0}")
    private String switched;

    /**
     * 要检测的dubbo.xml名字列表
     */
    @Value(value = "${weaver.ebuilder.analysis.dubboXmlList:}")
    private List<String> dubboXmlList;

    /**
     * 公有部署时需要配置的租户ID列表
     */
    @Value(value = "${weaver.ebuilder.analysis.tenantKey:}")
    private List<String> tenantKeyList;

    /**
     * 要忽略检测的rpc接口方法，格式为类全限定名加方法名
     */
    @Value(value = "${weaver.ebuilder.analysis.ignoreList:}")
    private List<String> ignoreList;

    /**
     * No default is given, so the property must be present; this name is stamped on every
     * EbBusinessIdPath record built here.
     */
    @Value(value = "${spring.application.name}")
    private String serviceName;

    @Autowired
    private ConfigurableApplicationContext context;

    @Autowired
    private EbBusinessIdService ebBusinessIdService;

    @Autowired
    private BaseEnvInfoService baseEnvInfoService;

    @Autowired
    private ServerRpcService serverRpcService;

    /**
     * 获取系统自带的方法
     */
    private final List<String> objectMethods = Arrays.stream(Object.class.getMethods())
            .map(Method::getName)
            .collect(Collectors.toList());

    /**
     * Returns at once and starts a new thread, so the check never delays startup; exceptions from
     * the check itself are caught and only logged.
     */
    @Override
    public void run(ApplicationArguments args) {
        //通过线程异步执行，避免阻塞服务启动
        new Thread(() -> {
            boolean isCheck = isCheck();
            // The "{}" placeholder keeps its place through line() padding, so SLF4J fills it with
            // 是 or 否 after the banner is built.
            LOG.info(line(LINE_TAG, LINE_LENGTH, "ebBusinessId 解析类是否检测：{}"), isCheck ? "是" : "否");

            if (isCheck) {
                try {
                    checkEbBusinessIdParseMethodImplement();
                } catch (Exception e) {
                    LOG.error("ebBusinessId error: ", e);
                }
            }
        }).start();
    }

    /**
     * 检测是否实现eb业务ID解析类
     */
    private void checkEbBusinessIdParseMethodImplement() throws IOException, DocumentException {
        Instant start = Instant.now();
        LOG.info(line(LINE_TAG, LINE_LENGTH, "ebBusinessId 开始检测"));

        List<String> rpcServiceClassPathList = getDubboServiceInterfaces();
        LOG.info(line(LINE_TAG, LINE_LENGTH, "ebBusinessId 检测到的接口总数:{}"), rpcServiceClassPathList.size());

        List<EbBusinessIdPath> notImplementInterfacePaths = new ArrayList<>();

        // Each interface is handled on its own; an exception for one is logged and the loop
        // continues, so results already gathered for other interfaces are kept.
        for (String rpcServiceClassPath : rpcServiceClassPathList) {
            // String.replace swaps every occurrence of the prefix, e.g.
            // com.zalmevel.demo.api.FooService becomes
            // com.zalmevel.ebuilder.parameterassist.demo.api.FooService.
            try {
                //将rpc服务路径替换成eb实现业务ID解析的路径
                String rpcServiceEbBusinessIdClassPath = rpcServiceClassPath
                        .replace(PREFIX_RPC_SERVICE_PATH, PREFIX_EBBUSINESSID_IMPLEMENT_PATH);

                // Returns either a single class-not-found entry or one entry per unmatched method.
                List<EbBusinessIdPath> notImplementInterfacePath = getNotImplementMethod(rpcServiceClassPath,
                        rpcServiceEbBusinessIdClassPath);

                notImplementInterfacePaths.addAll(notImplementInterfacePath);
            } catch (Exception e) {
                LOG.error("ebBusinessId error: ", e);
            }
        }

        Instant finish = Instant.now();
        long timeElapsed = Duration.between(start, finish).toMillis();

        if (notImplementInterfacePaths.size() > 0) {
            LOG.info(line(LINE_TAG, LINE_LENGTH, "ebBusinessId 检测结束，检测到{}个未实现方法，耗时{}ms"), notImplementInterfacePaths.size(), timeElapsed);
            LOG.info("未实现的业务ID解析接口的路径列表：{}", notImplementInterfacePaths);
        } else {
            LOG.info(line(LINE_TAG, LINE_LENGTH, "ebBusinessId 检测结束，检测通过，耗时{}ms"), timeElapsed);
        }

        // Called even when nothing is missing, so an empty list is also passed on for storage.
        addDataToDefaultNode(notImplementInterfacePaths);
    }

    /**
     * 获取dubbo.xml下的所有接口
     *
     * @return 接口列表
     */
    private List<String> getDubboServiceInterfaces() throws IOException, DocumentException {
        // The classpath*: prefix collects matches from every classpath root rather than just the
        // first.
        Resource[] resources = new PathMatchingResourcePatternResolver().getResources(DUBBO_XML_FILE);
        List<String> interfaces = new ArrayList<>();
        List<String> checkedDubboXmlList = new ArrayList<>();

        if (resources.length > 0) {
            // A file is parsed only if it resolved as a FileSystemResource and its file name
            // appears in dubboXmlList; other resource kinds and unlisted names are skipped.
            for (Resource resource : resources) {
                //只检测文件系统中且在配置列表里的dubbo.xml
                if (resource instanceof FileSystemResource && dubboXmlList.contains(resource.getFilename())) {
                    checkedDubboXmlList.add(resource.getFilename());

                    SAXReader saxReader = new SAXReader();
                    Document document = saxReader.read(resource.getInputStream());
                    Element rootElement = document.getRootElement();

                    rootElement.addNamespace(DUBBO_SERVICE_PREFIX, DUBBO_NAME_SPACE);

                    List<Element> elements = rootElement.elements(DUBBO_SERVICE_TAG);
                    for (Element element : elements) {
                        // The interface attribute holds the fully qualified interface name; the
                        // same interface listed in two files is added twice and checked twice.
                        String interfacePath = element.attribute(INTERFACE).getValue();
                        interfaces.add(interfacePath);
                    }
                }
            }
        }

        LOG.info(line(LINE_TAG, LINE_LENGTH, "ebBusinessId 检测dubbo.xml列表：{}"), checkedDubboXmlList);

        return interfaces;
    }

    /**
     * 获取eb业务ID解析类中未实现的rpc接口方法
     *
     * @param rpcServiceClassPath                rpc接口类路径
     * @param ebBusinessIdImplementClassPath     eb实现业务ID解析
     */
    private List<EbBusinessIdPath> getNotImplementMethod(String rpcServiceClassPath, String ebBusinessIdImplementClassPath) {
        // Returns early with one entry if either class cannot be loaded. A missing interface gives
        // INTERFACE_NOT_FOUND with the interface name, and a missing parsing class gives
        // PARSING_CLASS_NOT_FOUND with the derived class name. Otherwise it gives one
        // PARSING_METHOD_NOT_FOUND entry per unmatched interface method.
        List<EbBusinessIdPath> absentMethods = new ArrayList<>();

        Class<?> rpcServiceClass = null;
        Class<?> ebBusinessIdImplementClass = null;
        //获取rpc接口方法
        try {
            // Class.forName also initializes the class; failures other than ClassNotFoundException
            // propagate to the caller's per-interface catch.
            rpcServiceClass = Class.forName(rpcServiceClassPath);
        } catch (ClassNotFoundException e) {
            //如果接口不存在也要提示
            EbBusinessIdPath path = new EbBusinessIdPath();
            path.setServiceName(this.serviceName);

            path.setInterfacePath(rpcServiceClassPath);
            path.setReason(EbBusinessIdReason.INTERFACE_NOT_FOUND);
            absentMethods.add(path);

            return absentMethods;
        }

        try {
            //获取eb实现业务ID解析类方法
            ebBusinessIdImplementClass = Class.forName(ebBusinessIdImplementClassPath);
        } catch (ClassNotFoundException e) {
            //如果eb实现业务ID解析类不存在也要提示
            EbBusinessIdPath path = new EbBusinessIdPath();
            path.setServiceName(this.serviceName);

            path.setInterfacePath(ebBusinessIdImplementClassPath);
            path.setReason(EbBusinessIdReason.PARSING_CLASS_NOT_FOUND);
            absentMethods.add(path);

            return absentMethods;
        }

        // getMethods returns public methods including inherited ones, so methods from
        // superinterfaces are checked and those of the parsing class's superclasses count as
        // implementations.
        Method[] rpcMethods = rpcServiceClass.getMethods(); //获取dubbo的方法
        Method[] ebBusinessMethods = ebBusinessIdImplementClass.getMethods();//获取ebBusinessId的方法

        // A method counts as implemented when any parsing-class method has the same name and the
        // same parameter type names in the same order; return types are not compared. E.g.
        // find(Long) is matched neither by find(long) nor by find(Long,String).
        for (Method rpcMethod : rpcMethods) {

            //跳过需要忽略的方法
            if (isIgnoreCheck(rpcMethod)) {
                continue;
            }

            boolean methodNotImplement = true;

            for (Method ebBusinessMethod : ebBusinessMethods) {
                //rpc接口方法名和实现接口方法名相同，判断是否实现，相同方法名，参数类型和参数个数一致，可以判定已实现
                //否则判定为无实现
                if (rpcMethod.getName().equals(ebBusinessMethod.getName())) {

                    Class<?>[] rpcParameterTypes = rpcMethod.getParameterTypes();
                    Class<?>[] ebBusinessParameterTypes = ebBusinessMethod.getParameterTypes();

                    if (parametersIsSame(rpcParameterTypes, ebBusinessParameterTypes)) {
                        methodNotImplement = false;
                        break;
                    }
                }
            }

            if (methodNotImplement) {
                absentMethods.add(getEbBusinessPath(rpcMethod));
            }
        }

        return absentMethods;
    }

    /**
     * 判断当前方法是否需要忽略检测
     */
    private boolean isIgnoreCheck(Method method) {
        // Any method whose name equals an Object method name (equals, toString, wait, ...) is
        // skipped whatever its parameters. ignoreList entries are matched as
        // DeclaringClass.methodName, so one entry covers all overloads and must name the declaring
        // superinterface for inherited methods.
        boolean isObjectMethod = objectMethods.contains(method.getName());
        boolean isInIgnoreList = ignoreList != null && ignoreList.contains(getMethodPath(method));

        return isObjectMethod || isInIgnoreList;
    }

    /**
     * 判断两个方法的参数个数和参数类型是否一样，不需要判断参数名称
     *
     * @param parameterTypes1 参数1类型
     * @param parameterTypes2 参数2类型
     * @return 如果参数类型和方法不一样就返回false
     */
    private boolean parametersIsSame(Class<?>[] parameterTypes1, Class<?>[] parameterTypes2) {
        // Compares types by name rather than identity, so the same type loaded by different class
        // loaders still matches; array types compare by JVM names such as [Ljava.lang.String;.
        if (parameterTypes1.length != parameterTypes2.length) {
            return false;
        }

        for (int index = 0; index < parameterTypes1.length; index++) {
            if (!parameterTypes1[index].getName().equals(parameterTypes2[index].getName())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Centers title in a band of length characters. For length 60 and a 10-char title, start = end
     * = 25, giving 25+10+25. For an 11-char title, start = end = 24, then start becomes 25, giving
     * 25+11+24. Length counts chars before placeholders are filled, and the band is framed by
     * newlines.
     */
    private String line(String str, int length, String title) {
        if (title.length() > length) {
            throw new IllegalArgumentException("title too length");
        }

        int start = (length - title.length()) / 2;
        int end = start;

        if (title.length() % 2 == 1) {
            start++;
        }

        StringBuilder stringBuilder = new StringBuilder("\n");

        for (int i = 0; i < start; i++) {
            stringBuilder.append(str);
        }

        stringBuilder.append(title);

        for (int i = 0; i < end; i++) {
            stringBuilder.append(str);
        }

        stringBuilder.append("\n");
        return stringBuilder.toString();
    }

    /**
     * Builds text like query(String,Long) from simple type names, so parameter types that differ
     * only by package print the same. The interface path is the declaring class, which for an
     * inherited method is the superinterface rather than the dubbo interface.
     */
    private EbBusinessIdPath getEbBusinessPath(Method method) {
        String params = Arrays.stream(method.getParameterTypes())
                .map(Class::getSimpleName)
                .collect(Collectors.joining(",", "(", ")"));

        EbBusinessIdPath path = new EbBusinessIdPath();
        path.setMethodName(method.getName() + params);
        path.setInterfacePath(method.getDeclaringClass().getName());
        path.setServiceName(this.serviceName);

        path.setReason(EbBusinessIdReason.PARSING_METHOD_NOT_FOUND);
        return path;
    }

    /**
     * Produces the DeclaringClass.methodName form that ignoreList entries must use.
     */
    private String getMethodPath(Method method) {
        String path = method.getDeclaringClass().getName() + "." + method.getName();
        return path;
    }

    /**
     * 判断当前服务是否需要检测eb业务ID解析类
     */
    private boolean isCheck() {
        //配置了publishkit服务且存在多个服务节点
        boolean openIndependentDeploy = Util.isNotEmpty(PublishkitConfig.servers) && serverRpcService.getServers().size() > 1;
        //当前系统为私有部署
        boolean privateDeploy = PRIVATE_DEPLOY.equals(baseEnvInfoService.getDeployEnv());

        //当前系统为公共部署，还需要判断租户ID配置
        boolean publicDeploy = PUBLIC_DEPLOY.equals(baseEnvInfoService.getDeployEnv())
                && Util.isNotEmpty(tenantKeyList.size());

        // Only the literal "1" turns the check on; the default "0" or any other value leaves it
        // off.
        boolean isOpen = StringUtils.equals(switched, "1");

        // All three must hold: the switch, publishkit servers configured with more than one server
        // reported by ServerRpcService, and a private deploy or a public one passing the
        // tenant-key condition. The remote and environment lookups above still run when the switch
        // is off, since they are computed first.
        return isOpen && openIndependentDeploy && (privateDeploy || publicDeploy);
    }

    /**
     * 添加到默认节点，失败时按指数递增的间隔重试，直到超时
     */
    private void addDataToDefaultNode(List<EbBusinessIdPath> pathList) {
        LOG.info(line(LINE_TAG, LINE_LENGTH, "ebBusinessId 将数据添加到默认节点"));

        // Runs synchronously on the check thread; without the table nothing is stored and no retry
        // thread is started.
        boolean existTable = ebBusinessIdService.ebBusinessIdPathDBTableExist();

        if (!existTable) {
            LOG.info(line(LINE_TAG, LINE_LENGTH, "ebBusinessId ebdf_ebbusinessid_path 数据库表不存在，放弃存储数据"));
            return;
        }

        //走异步逻辑处理，避免重试时间过长
        new Thread(() -> {
            Instant start = Instant.now();
            long timeElapsed = 0L;
            //重试间隔时间
            long sleepTime = 10L;

            // Elapsed time is measured just before each attempt, and that attempt runs even when
            // past the hour. With instant failures and waits of 10, 20, 40 ms and so on, attempt
            // 19 starts near 44 minutes and attempt 20 near 87. If attempt 20 fails, the thread
            // sleeps about 87 more minutes before the loop ends.
            while (timeElapsed < TIME_OUT) {
                try {
                    Instant finish = Instant.now();
                    timeElapsed = Duration.between(start, finish).toMillis();
                    ebBusinessIdService.addEbBusinessIdPathToDefaultNode(pathList);
                    LOG.info(line(LINE_TAG, LINE_LENGTH, "ebBusinessId 存储数据成功"));
                    break;
                } catch (Exception e) {
                    LOG.error("ebBusinessId 数据添加失败，尝试重新添加", e);
                    try {
                        Thread.sleep(sleepTime);
                        //成指数递增间隔时间
                        sleepTime *= 2L;
                    } catch (InterruptedException interruptedException) {
                        // An interrupt skips the doubling, so the next wait reuses the same
                        // interval, and the loop carries on.
                        LOG.error("ebBusinessId error", e);
                    }
                }
            }

            // timeElapsed holds the time measured just before the last attempt made.
            if (timeElapsed > TIME_OUT) {
                LOG.info(line(LINE_TAG, LINE_LENGTH, "ebBusinessId 存储数据失败"));
            }
        }).start();
    }
}

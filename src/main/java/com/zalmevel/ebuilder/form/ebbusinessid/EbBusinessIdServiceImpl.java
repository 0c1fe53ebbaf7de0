/*
 * Collects the paths each service node reports, stores them through the DAO, and keeps a
 * per-service count in one shared cache map that drives an alarm. A reporting node calls
 * addEbBusinessIdPathToDefaultNode, which posts its list to the target service chosen by
 * EbBusinessIdConfig. On the receiving side, addEbBusinessIdPath replaces that node's rows and
 * writes the service's new row count into the cache map under EBUILDER_FORM/EBBUSINESSID_PATH.
 * getEbBusinessIdAlarm and getServiceList read that map to total the counts and rank services.
 * clearCacheError resets one service's entry to zero.
 */
package com.zalmevel.ebuilder.form.ebbusinessid;

import com.alibaba.druid.util.Utils;
import com.google.common.collect.Maps;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbBusinessIdAlarmVO;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbBusinessIdConfig;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbBusinessIdPath;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbBusinessIdPathVO;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbServiceInfo;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.publishkit.api.config.PublishkitConfig;
import com.zalmevel.teams.api.remote.RemoteTenantService;
import com.zalmevel.teams.security.StringUtils;
import com.zalmevel.teams.security.user.User;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

/**
 * ebBusinessId 逻辑处理层
 */
@Service
@AopClass
public class EbBusinessIdServiceImpl implements EbBusinessIdService {

    private static final Logger LOG = LoggerFactory.getLogger(EbBusinessIdServiceImpl.class);

    @Autowired
    private EbBusinessIdDao ebBusinessIdDao;

    @Autowired
    private BaseCache cache;

    @Autowired
    private PublishkitConfig publishkitConfig;

    /**
     * Name of the running application; addEbBusinessIdPathToDefaultNode sends it as the reporting
     * service and uses it to pick the target service.
     */
    @Value("${spring.application.name}")
    private String serviceName;

    /**
     * EBUILDER_FORM and EBBUSINESSID_PATH together address the single cache entry holding a Map
     * from service name to EbServiceInfo.
     */
    public static final String EBUILDER_FORM = "EBUILDER_FORM";

    public static final String EBBUSINESSID_PATH = "EBBUSINESSID_PATH";

    /**
     * The %s is filled with the endpoint name, for example "addInnerEbBusinessIdPath" or
     * "getInnerEbBusinessIdPath".
     */
    private static final String BASE_URL = "/sapi/ebuilder/form/ebBusinessId/%s";

    @Qualifier("cacheRestTemplate")
    @Autowired
    private RestTemplate commonRestTemplate;

    @Autowired
    private CommonRestService commonRestService;

    @Autowired
    private EbBusinessIdConfig ebBusinessIdConfig;

    @RpcReference
    private RemoteTenantService remoteTenantService;

    /**
     * 本服务接口：查询eBbusinessId分配统计表方法
     *
     * @param serviceName 服务名称
     * @param current     页码
     * @param pageSize    每页数据条数
     * @return 查询eBbusinessId分配统计表方法
     */
    @Override
    public List<EbBusinessIdPath> getInnerEbBusinessIdPath(String serviceName, Integer current, Integer pageSize) {
        // setSearchCount(true) asks the page to also count the total rows, not only fetch the
        // slice for current and pageSize.
        Page<List<EbBusinessIdPath>> page = new Page<>(current, pageSize);
        page.setSearchCount(true);
        // The caller's tenant key is saved and removed so the DAO query runs without it, then put
        // back as the target tenant key before returning.
        String tenantKey = TenantRpcContext.getTenantKey();
        TenantRpcContext.removeTenantKey();
        List<EbBusinessIdPath> ebBusinessIdPath = ebBusinessIdDao.getEbBusinessIdPath(page, serviceName);
        TenantRpcContext.setTargetTenantKey(tenantKey);
        return ebBusinessIdPath;
    }

    /**
     * 本服务接口：根据服务名称及接口名称获取eBbusinessId分配统计表方法数量
     *
     * @param serviceName 本服务名称
     * @return 根据服务名称及接口名称获取eBbusinessId分配统计表方法数量
     */
    @Override
    public int getEbBusinessIdPathCount(String serviceName) {
        String tenantKey = TenantRpcContext.getTenantKey();
        TenantRpcContext.removeTenantKey();
        int count = ebBusinessIdDao.getEbBusinessIdPathCount(serviceName);
        TenantRpcContext.setTargetTenantKey(tenantKey);
        return count;
    }

    /**
     * 本服务接口：新增eBbusinessId分配统计表方法
     *
     * @param pathList    数据
     * @param ipAddress   ip地址
     * @param serviceName 服务名称
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addEbBusinessIdPath(List<EbBusinessIdPath> pathList, String ipAddress, String serviceName) {
        // a node sends its whole list: the list it sent before is replaced
        ebBusinessIdDao.deleteEbBusinessIdPath(serviceName, ipAddress);
        for (EbBusinessIdPath path : pathList) {
            // Every row is stamped with the sender's ip and service name, overriding whatever the
            // incoming path carried.
            path.setIpAddress(ipAddress);
            path.setServiceName(serviceName);
            ebBusinessIdDao.addEbBusinessIdPath(path);
        }
        EbServiceInfo serviceInfo = new EbServiceInfo();
        serviceInfo.setServiceName(serviceName);
        serviceInfo.setCreateTime(new Timestamp(new Date().getTime()));
        // The count is taken by service name only, so it covers the rows of every node of that
        // service, not just this ip. It is stored as the cache entry's errorCount.
        serviceInfo.setErrorCount(ebBusinessIdDao.getEbBusinessIdPathCount(serviceName));
        addEbBusinessIdPathNumToCache(serviceInfo);
    }

    /**
     * 本服务接口：查询ebBusinessId告警失败数量方法
     *
     * @param user 用户信息
     * @return ebBusinessId告警失败数量方法
     */
    @Override
    public EbBusinessIdAlarmVO getEbBusinessIdAlarm(User user) {
        EbBusinessIdAlarmVO alarmVO = new EbBusinessIdAlarmVO();
        int errorTotal = 0;
        // With no cache entry the total stays 0. The map is read again on the next line rather
        // than reusing this read.
        if (Util.isNotEmpty(cache.get(EBUILDER_FORM, EBBUSINESSID_PATH))) {
            try {
                Map<String, EbServiceInfo> map = (Map<String, EbServiceInfo>) cache.get(EBUILDER_FORM, EBBUSINESSID_PATH);
                // An AtomicInteger is used because a local int cannot be changed inside the
                // lambda. Example: entries {A: 3, B: 0} give a total of 3.
                AtomicInteger errorCount = new AtomicInteger();
                map.forEach((serviceName, serviceInfo) -> {
                    errorCount.addAndGet(serviceInfo.getErrorCount());
                });
                errorTotal = errorCount.get();
            } catch (Exception e) {
                LOG.info(e.getMessage());
            }
        }
        alarmVO.setErrorCount(errorTotal);
        alarmVO.setAlarmLevel(ebBusinessIdConfig.getLevel());
        setShow(alarmVO, user.getTenantKey());
        return alarmVO;
    }

    /**
     * 本服务接口：查询ebbusinessid数据库表是否存在
     *
     * @return 查询ebbusinessid数据库表数量
     */
    @Override
    public boolean ebBusinessIdPathDBTableExist() {
        // True when the DAO reports at least one matching table.
        return ebBusinessIdDao.getEbBusinessIdPathDBTableNum() > 0;
    }

    /**
     * 本服务接口：查询服务列表
     *
     * @return 服务列表
     */
    @Override
    public List<EbServiceInfo> getServiceList() {
        Map<String, EbServiceInfo> map = (Map<String, EbServiceInfo>) cache.get(EBUILDER_FORM, EBBUSINESSID_PATH);
        List<EbServiceInfo> reslut = new ArrayList<>();
        if (Util.isNotEmpty(map)) {
            // Services are sorted by errorCount, highest first, and then kept only if the
            // publishkit server list names them. Example: A=5, B=2, C=7 with servers {A, C} gives
            // [C, A].
            List<EbServiceInfo> list = map.values().stream()
                    .sorted(Comparator.comparing(EbServiceInfo::getErrorCount,Comparator.reverseOrder()))
                    .collect(Collectors.toList());
            for (EbServiceInfo ebServiceInfo : list) {
                if (publishkitConfig.getServers().contains(ebServiceInfo.getServiceName())) {
                    reslut.add(ebServiceInfo);
                }
            }
        }

        return reslut;
    }

    /**
     * 元数据后台接口：新增eBbusinessId分配统计表方法
     *
     * @param pathList 数据
     */
    @Override
    public void addEbBusinessIdPathToDefaultNode(List<EbBusinessIdPath> pathList) throws RuntimeException {
        // Each path is tagged with this host's address. If the lookup fails, the tag is an empty
        // string.
        pathList.forEach(path -> {
            path.setIpAddress(getLocalHost());
        });
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(3);
        params.put("groupKey", Util.null2String(0));
        params.put("ebBusinessId", 10000000000000000L);
        // The list travels as one JSON string in a form field, next to the sender's ip and service
        // name.
        String stringify = JSONUtil.stringify(pathList);
        params.put("pathList", stringify);
        params.put("ipAddress", getLocalHost());
        params.put("serviceName", serviceName);
        String uri = String.format(BASE_URL, "addInnerEbBusinessIdPath");
        String targetServiceName = ebBusinessIdConfig.getTargetServiceName(serviceName);
        WeaResult result = commonRestService.postForForm(targetServiceName, uri, WeaResult.class, params);
        // Success needs both code 200 and data equal to "success". Any other reply throws a
        // RuntimeException with no message, so the caller must treat the report as failed.
        if (Utils.equals(result.getCode(), 200) && Utils.equals(result.getData(), "success")) {
            return;
        }
        throw new RuntimeException();
    }

    /**
     * 获取eBbusinessId分配统计表方法
     *
     * @param serviceName 本服务名称
     * @param current     页码
     * @param pageSize    每页数据条数
     * @return 获取eBbusinessId分配统计表方法
     */
    @Override
    public List<EbBusinessIdPathVO> getEbBusinessIdPath(String serviceName, Integer current, Integer pageSize) {
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(3);
        params.put("groupKey", Util.null2String(0));
        params.put("ebBusinessId", 10000000000000000L);
        params.put("serviceName", serviceName);
        params.put("current", current);
        params.put("pageSize", pageSize);
        String uri = String.format(BASE_URL, "getInnerEbBusinessIdPath");
        String targetServiceName = ebBusinessIdConfig.getTargetServiceName(serviceName);
        // The response is read as a raw ArrayList and returned as List<EbBusinessIdPathVO> without
        // converting its elements. A null or empty reply becomes a new empty list.
        ArrayList ebBusinessIdPathVos = commonRestService.postForForm(targetServiceName, uri, ArrayList.class, params);
        return Util.isNotEmpty(ebBusinessIdPathVos) ? ebBusinessIdPathVos : new ArrayList<>();
    }


    /**
     * 获取本机ip地址，失败时返回空字符串
     */
    private String getLocalHost() {
        // Starting from "" means callers get an empty string, not null, when the host lookup
        // fails.
        String ip = "";
        try {
            ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            LOG.info(e.getMessage());
        }
        return ip;
    }


    /**
     * 将服务信息写入缓存
     */
    private void addEbBusinessIdPathNumToCache(EbServiceInfo serviceInfo) {
        // cache.add is called first with a one-entry map. The read that follows merges this
        // service's entry into whatever map the cache then holds and replaces the whole map, so
        // other services' entries are kept.
        Map<String, EbServiceInfo> map = new HashMap<>();
        map.put(serviceInfo.getServiceName(), serviceInfo);
        cache.add(EBUILDER_FORM, EBBUSINESSID_PATH, map);
        if (cache.get(EBUILDER_FORM, EBBUSINESSID_PATH) != null) {
            map = (Map<String, EbServiceInfo>) cache.get(EBUILDER_FORM, EBBUSINESSID_PATH);
            map.put(serviceInfo.getServiceName(), serviceInfo);
            cache.replace(EBUILDER_FORM, EBBUSINESSID_PATH, map);
        } else {
            map.put(serviceInfo.getServiceName(), serviceInfo);
            cache.add(EBUILDER_FORM, EBBUSINESSID_PATH, map);
        }
    }


    /**
     * Writes this service's entry with errorCount 0 through the same add-then-merge steps as
     * addEbBusinessIdPathNumToCache. The service then adds nothing to the alarm total and sorts
     * last in getServiceList.
     */
    @Override
    public void clearCacheError(String serviceName) {
        EbServiceInfo serviceInfo = new EbServiceInfo();
        serviceInfo.setServiceName(serviceName);
        serviceInfo.setCreateTime(new Timestamp(new Date().getTime()));
        // 将缓存中的当前服务对应的数量清空
        serviceInfo.setErrorCount(0);
        Map<String, EbServiceInfo> map = new HashMap<>();
        map.put(serviceInfo.getServiceName(), serviceInfo);
        cache.add(EBUILDER_FORM, EBBUSINESSID_PATH, map);
        if (cache.get(EBUILDER_FORM, EBBUSINESSID_PATH) != null) {
            map = (Map<String, EbServiceInfo>) cache.get(EBUILDER_FORM, EBBUSINESSID_PATH);
            map.put(serviceInfo.getServiceName(), serviceInfo);
            cache.replace(EBUILDER_FORM, EBBUSINESSID_PATH, map);
        } else {
            map.put(serviceInfo.getServiceName(), serviceInfo);
            cache.add(EBUILDER_FORM, EBBUSINESSID_PATH, map);
        }
    }

    /**
     * 判断当前用户是否可以查看报警信息
     */
    private void setShow(EbBusinessIdAlarmVO vo, String tenantKey) {
        // 当前是否有异常
        boolean haveError = vo.getErrorCount() > 0;
        // 当前是否是独立部署
        boolean openIndependentDeployment = Util.isNotEmpty(PublishkitConfig.servers);
        // The alarm can only be shown when there is at least one counted entry and the server list
        // is non-empty. Every other case ends with show=false.
        if (openIndependentDeployment && haveError) {
            // 判断是否是管理员
            String managerTenant = remoteTenantService.getManagerTenant();
            // The tenant comparison ignores case. A manager tenant always sees the alarm, even
            // when it is absent from the configured tenant list.
            if (StringUtils.equalsIgnoreCase(managerTenant, tenantKey)) {
                // 管理员显示报警
                vo.setShow(true);
                return;
            } else if (Util.isNotEmpty(ebBusinessIdConfig.getTenantKey())) {
                // 判断是否包含在特殊租户集合内
                List<String> collect = ebBusinessIdConfig.getTenantKey().stream().map(String::toLowerCase).collect(Collectors.toList());
                boolean isContains = collect.contains(tenantKey.toLowerCase());
                vo.setShow(isContains);
                return;
            }
            vo.setShow(false);
            return;
        }
        vo.setShow(false);
    }

    /**
     * 判断是否同一网段
     *
     * @param requestIp 请求ip
     * @return 是否同一网段
     */
    private boolean isSameNetworkSegment(String requestIp) {
        boolean isSameNetwork = false;
        try {
            String firstSegmentLocal = getLocalHost().split("\\.")[0];
            String firstSegmentOnline = requestIp.split("\\.")[0];
            if (Utils.equals(firstSegmentLocal, firstSegmentOnline)) {
                isSameNetwork = true;
            }
        } catch (Exception e) {
            LOG.info("eBbusinessId error : " + e.getMessage());
        }
        return isSameNetwork;
    }

    private boolean isExclude(String requestIp) {
        // Returns true as soon as any configured exclusion rule matches the ip through isInRange.
        // With no rules it returns false.
        for (String exclusionRule : ebBusinessIdConfig.getExclusionRules()) {
            boolean inRange = isInRange(requestIp, exclusionRule);
            if (inRange) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the serverName against the same publishkit server list that getServiceList filters
     * by.
     */
    private boolean isInPublishServers(String serverName) {
        return publishkitConfig.getServers().contains(serverName);
    }

    /**
     * 按段比较ip与规则，规则中的 * 匹配任意段，冒号后的端口部分忽略
     */
    public static boolean isInRange(String ip, String cidr) {
        String[] subIpNets = ip.split("\\.");
        if (cidr.contains(":")) {
            cidr = cidr.split(":")[0];
        }
        String[] subCidrNets = cidr.split("\\.");
        int size = Math.min(subIpNets.length, subCidrNets.length);
        for (int index = 0; index < size; index++) {
            String subIpNet = subIpNets[index];
            String subCidrNet = subCidrNets[index];
            boolean isEqual = subIpNet.equals(subCidrNet) || "*".equals(subCidrNet);
            if (!isEqual) {
                return false;
            }
        }
        return true;
    }
}

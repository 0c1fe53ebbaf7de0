/*
 * Measures how long a query takes and how many rows it returns, and writes a slow-log record in
 * the background when either reaches a threshold. A caller invokes start() before the query, which
 * stamps the start time and by default keeps the SlowLog in a per-thread slot. end(...) on the
 * same thread then picks it up and computes the cost, drops fast queries, and collects up to ten
 * calling frames. It also fills in the SQL with its parameters, the request IP, referer, traceId
 * and user, and hands a SlowLogPO to a thread pool to be saved. Both start and end do nothing when
 * the slow-log config is absent or disabled. The static helpers put business type, business id,
 * app id and user into AmbientDataContext under the keys below.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.zalmevel.ebuilder.common.util.RequestHolder;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderSlowLogConfig;
import com.zalmevel.ebuilder.form.base.utils.network.EbuilderNetWorkUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyDataEnum;
import com.zalmevel.ebuilder.form.common.context.AmbientDataContext;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.system.po.SlowLogPO;
import com.zalmevel.ebuilder.form.core.domain.system.SlowLog;
import com.zalmevel.ebuilder.form.core.service.system.SlowLogBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 慢日志工具
 */
@Component
public class SlowLogUtil {

    private static final Logger log = LoggerFactory.getLogger(SlowLogUtil.class);

    /**
     * Keys under which the static setters store slow-log context in AmbientDataContext.
     */
    public static final String BUSINESS_TYPE_KEY = "slowlog_businessType";

    public static final String BUSINESS_ID_KEY = "slowlog_businessId";

    public static final String APP_ID_KEY = "slowlog_appId";

    public static final String USER_KEY = "user";


    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    @Autowired
    private SlowLogBaseService slowLogBaseService;

    /**
     * 异步线程池
     */
    private static final Executor EXECUTOR = (EbuilderFormThreadPoolConfig.getThreadPool("slowLog"));

    /**
     * 设置一个ThreadLocal，向SlowLog递传递临时对象(该值只在start, end方法中使用)
     * 现阶段只用于start()，传递SlowLog对象至end()
     *
     */
    private final ThreadLocal<SlowLog> SLOW_LOG_THREAD_LOCAL = new ThreadLocal<>();

    /**
     * 开始记录慢日志,统计sql执行时间
     *
     * @param useThreadLocal
     * @return
     */
    public SlowLog start(boolean useThreadLocal) {
        // Returns null when the config is missing or logging is off; end(...) treats a null
        // SlowLog as nothing to record.
        final EbuilderSlowLogConfig slowLogConfig = ebuilderConfiguration.getSlowLogConfig();
        if (Util.isEmpty(slowLogConfig) || !slowLogConfig.getEnableLog()) {
            return null;
        }
        SlowLog slowLog = new SlowLog();
        try {
            slowLog.setStartTime(System.currentTimeMillis());

            // Only the thread-local variant lets the ten-argument end(...) find this object; a
            // caller passing false must keep the returned SlowLog and pass it to the
            // thirteen-argument end.
            if (useThreadLocal) {
                // 设置到ThreadLocal，向SlowLog递传递临时对象
                SLOW_LOG_THREAD_LOCAL.set(slowLog);
            }
        } catch (Exception e) {
            log.error("慢日志异常", e);
        }
        return slowLog;
    }

    /**
     * 开始记录慢日志,统计sql执行时间
     *
     */
    public void start() {
        this.start(true);
    }

    /**
     * @param executeMethod java全类名 + 执行的方法名
     * @param sqlText       sql原值
     * @param realParams    sql值
     */
    public void end(String executeMethod, String sqlText, List<Object> realParams, String businessType, String businessId, Long appId, SimpleEmployee user, int rowCount) {
        this.end(executeMethod, sqlText, realParams, businessType, businessId, appId, user, rowCount, null, null);
    }

    /**
     * @param executeMethod java全类名 + 执行的方法名
     * @param sqlText       sql原值
     * @param realParams    sql值
     */
    public void end(String executeMethod, String sqlText, List<Object> realParams, String businessType, String businessId, Long appId, SimpleEmployee user, int rowCount, String traceId, String referer) {
        // A value of -1 for both thresholds means the configured values are used. The SlowLog
        // comes from the slot filled by start() on this same thread, so if start() ran on another
        // thread or with false, the slot is empty and nothing is logged.
        this.end(executeMethod, sqlText, realParams, businessType, businessId, appId, user, rowCount, traceId, referer, -1, -1, this.SLOW_LOG_THREAD_LOCAL.get());
    }

    /**
     * @param executeMethod java全类名 + 执行的方法名
     * @param sqlText       sql原值
     * @param realParams    sql值
     */
    public void end(String executeMethod, String sqlText, List<Object> realParams, String businessType, String businessId, Long appId, SimpleEmployee user, int rowCount, String traceId, String referer, long slowTime, long slowRow, SlowLog slowLog) {
        final EbuilderSlowLogConfig slowLogConfig = ebuilderConfiguration.getSlowLogConfig();
        if (Util.isEmpty(slowLogConfig) || !slowLogConfig.getEnableLog()) {
            return;
        }
        try {
            if (Util.isEmpty(slowLog)) {
                return;
            }
            // 移除ThreadLocal, 无需向SlowLog递传递临时对象了
            this.SLOW_LOG_THREAD_LOCAL.remove();

            slowLog.setEndTime(System.currentTimeMillis());
            // 返回条数
            slowLog.setRowSent((long) rowCount);
            // Cost is in milliseconds, from the two System.currentTimeMillis stamps.
            slowLog.setCostTime(slowLog.getEndTime() - slowLog.getStartTime());

            if (slowTime < 0) {
                // 若0, 记录时间点: 等于0的的sql也记录
                slowTime = slowLogConfig.getSlowTime();
            }

            if (slowRow < 0) {
                slowRow = slowLogConfig.getSlowRow();
            }

            // 耗时数/返回条数比较, 慢日志
            if (slowLog.getCostTime() < slowTime && slowLog.getRowSent() < slowRow) {
                return;
            }

            // 获取调用本方法的栈帧元素
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Index 0 is Thread.getStackTrace and index 1 is this end method, so the scan starts
            // at 2.
            int stackTraceLevel = 2;
            if (stackTrace.length > stackTraceLevel) {
                for (int i = stackTraceLevel; i < stackTrace.length; i++) {
                    final StackTraceElement stackTraceElement = stackTrace[i];
                    final String className = stackTraceElement.getClassName();
                    // Keeps only frames from classes starting with "com.zalmevel" and skips frames
                    // of SlowLogUtil itself, including its end overloads; the scan stops at 10
                    // kept frames.
                    if (className.startsWith("com.zalmevel") && !className.startsWith(getClass().getName())) {
                        final SlowLog.StackElement stackElement =
                                new SlowLog.StackElement(className, stackTraceElement.getMethodName(), stackTraceElement.getLineNumber());
                        slowLog.getStacks().add(stackElement);
                        if (slowLog.getStacks().size() >= 10) {
                            // 获取已有上限值总数，终止取栈
                            break;
                        }
                    }
                }
            }
            slowLog.setExecuteMethod(executeMethod);
            String sql;
            try {
                // If parameter substitution throws, the raw SQL with its ? placeholders is stored
                // instead.
                sql = getSql(sqlText, realParams);
            } catch (Exception e) {
                sql = sqlText;
            }
            slowLog.setSqlText(sql);
            slowLog.setBusinessType(businessType);
            slowLog.setBusinessId(businessId);
            slowLog.setAppId(appId);

            try {
                // All request-derived fields share one try block. If getting the request or the
                // address fails, the rest of the block is skipped, including the user lookup, and
                // only the error is logged.
                final HttpServletRequest request = RequestHolder.getRequest();
                // ip
                String remoteAddr = EbuilderNetWorkUtil.getRemoteAddr(request);
                slowLog.setUserHost(remoteAddr);

                // Explicit arguments win; the current employee, the referer header and the traceId
                // header are used only when the caller passes empty values.
                if (Util.isEmpty(user)) {
                    user = UserUtils.getCurrentEmp();
                }

                // referer: 防盗链，可判断哪个页面发来的请求
                if (Util.isEmpty(referer)) {
                    referer = request.getHeader("referer");
                }
                slowLog.setReferer(referer);

                // traceId: 每次页面请求带的唯一id
                if (Util.isEmpty(traceId)) {
                    traceId = request.getHeader("traceId");
                }
                slowLog.setTraceId(traceId);
            } catch (Exception e) {
                log.error("慢日志获取request异常", e);
            }

            try {
                // Failures here are ignored, so a missing traceId never prevents the save.
                if (Util.isEmpty(slowLog.getTraceId())) {
                    // traceId: 若请求头中传了，以请求头为准，否则取MDC中的值
                    slowLog.setTraceId(StringUtils.toString(MDC.get("traceId")));
                }
            } catch (Exception e) {

            }


            slowLog.setUser(user);

            // 将实体转为慢日志持久层对象
            final SlowLogPO record = EBBaseEntity.convert(slowLog, SlowLogPO.class);
            // 初始化基础属性、设置删除类型
            com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil.initBaseAttr(record, slowLog.getUser());
            // Every slow-log record is saved with delete type 3.
            record.setDeleteType(3);

            // 将栈元素处理为一个字符串
            StringBuilder finalStacksStr = new StringBuilder();
            Iterator<SlowLog.StackElement> stackElementIterator = slowLog.getStacks().iterator();
            while (stackElementIterator.hasNext()) {
                SlowLog.StackElement stackElement = stackElementIterator.next();
                // Each frame becomes one line of the form class#method:line.
                finalStacksStr.append(stackElement.getInvokeClass()).append("#").append(stackElement.getInvokeMethod()).append(":").append(stackElement.getInvokeLine()).append("\n");
            }

            // A frame string of 2000 characters or more is cut to its first 1800. For example,
            // 2100 characters become 1800, followed by "==>" and the method name.
            if (finalStacksStr.length() >= 2000) {
                // 限制最大长度2000
                String substring = finalStacksStr.substring(0, 1800);
                finalStacksStr = new StringBuilder(substring);
            }

            // 将执行方法附加在栈后面
            finalStacksStr.append("==>").append(slowLog.getExecuteMethod());
            // The stored executeMethod field therefore holds the call path followed by the
            // caller-supplied method name.
            record.setExecuteMethod(finalStacksStr.toString());

            // 写入日志
            CompletableFutureUtil.runAsync(() -> {
                        // Runs on the "slowLog" pool after end has returned; record is fully built
                        // beforehand, and this method does not touch it again.
                        slowLogBaseService.save(record);
                    },
                    // 异步执行
                    EXECUTOR,
                    // 此参数用于CompletableFuture中获取user数据
                    user);

        } catch (Exception e) {
            log.error("慢日志异常", e);
        }
    }

    /**
     * Substitutes each parameter, in order, into the leftmost remaining ? and quotes every value
     * except Integer, Float, Double and Long. For example, "a=? and b=?" with [5, "x"] gives "a=5
     * and b='x'". Empty SQL or an empty parameter list returns sqlText unchanged.
     */
    public static String getSql(String sqlText, List<Object> realParams) {
        if (Util.isEmpty(sqlText) || Util.isEmpty(realParams)) {
            return sqlText;
        }
        List<String> values = new ArrayList<>();
        for (Object value : realParams) {
            if (value instanceof Integer
                    || value instanceof Float
                    || value instanceof Double
                    || value instanceof Long) {
                values.add(Util.null2String(value));
            } else {
                values.add("'" + Util.null2String(value) + "'");
            }
        }
        for (String value : values) {
            // "\\?" is the regex for a literal question mark; once no ? is left, further
            // replacements leave the text unchanged.
            sqlText = sqlText.replaceFirst("\\?", value);
        }
        return sqlText;
    }

    /**
     * 在环境中设置slowLog 的 BusinessType
     *
     * @param businessType
     */
    public static void setLocalBusinessType(CacheKeyDataEnum businessType) {
        // Exceptions from the context store are logged and not rethrown; the other three setters
        // do the same.
        try {
            AmbientDataContext.set(BUSINESS_TYPE_KEY, businessType);
        } catch (Exception e) {
            log.error("设置慢日志环境参数异常", e);
        }
    }


    /**
     * 在环境中设置slowLog 的 BusinessId
     *
     * @param businessId
     */
    public static void setLocalBusinessId(String businessId) {
        try {
            AmbientDataContext.set(BUSINESS_ID_KEY, businessId);
        } catch (Exception e) {
            log.error("设置慢日志环境参数异常", e);
        }
    }


    /**
     * 在环境中设置slowLog 的 AppId
     *
     * @param appId
     */
    public static void setLocalAppId(Long appId) {
        try {
            AmbientDataContext.set(APP_ID_KEY, appId);
        } catch (Exception e) {
            log.error("设置慢日志环境参数异常", e);
        }
    }


    /**
     * 在环境中设置user
     *
     * @param user
     */
    public static void setLocalUser(SimpleEmployee user) {
        try {
            AmbientDataContext.set(USER_KEY, user);
        } catch (Exception e) {
            log.error("设置慢日志环境参数异常", e);
        }
    }

    /**
     * 在环境中设置列表相关
     * @param obj
     * @param listInfo
     * @param user
     */
    public static void buildContextForList(Obj obj, com.zalmevel.ebuilder.form.common.entity.list.List listInfo, SimpleEmployee user) {
        // The user is stored only when given, so any user already in the context is kept
        // otherwise. Business type is always listId, and the app id and business id come from obj
        // and listInfo when present.
        if (Util.isNotEmpty(user)) {
            SlowLogUtil.setLocalUser(user);
        }
        SlowLogUtil.setLocalBusinessType(CacheKeyDataEnum.listId);
        if (Util.isNotEmpty(obj)) {
            SlowLogUtil.setLocalAppId(obj.getAppId());
        }
        if (Util.isNotEmpty(listInfo)) {
            SlowLogUtil.setLocalBusinessId(Util.null2String(listInfo.getId()));
        }
    }


    /**
     * Same as buildContextForList, but the business type is objId and the business id is the
     * object's own id.
     */
    public static void buildContextForObj(Obj obj, SimpleEmployee user) {
        if (Util.isNotEmpty(user)) {
            SlowLogUtil.setLocalUser(user);
        }
        SlowLogUtil.setLocalBusinessType(CacheKeyDataEnum.objId);
        if (Util.isNotEmpty(obj)) {
            SlowLogUtil.setLocalAppId(obj.getAppId());
            SlowLogUtil.setLocalBusinessId(Util.null2String(obj.getId()));
        }
    }

}

/*
 * Records method-call log entries. save checks an enable flag and a cached table-existence probe,
 * then builds a BusinessLog from the tenant and user context, the method arguments, a stack trace
 * or exception, and the current HTTP request. It then hands the insert to a dedicated executor.
 * The varargs save overload funnels into the main one with LogType.All. All filling happens on the
 * calling thread and only the DAO create call runs on the executor, so every context and request
 * value is read before the task is queued.
 */
package com.zalmevel.ebuilder.common.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.threadlocal.ElogThreadLocal;
import com.zalmevel.ebuilder.common.aop.logs.annotitaions.LogType;
import com.zalmevel.ebuilder.common.dao.LogPersistDao;
import com.zalmevel.ebuilder.common.module.common.entity.BusinessLog;
import com.zalmevel.ebuilder.common.util.HttpUtil;
import com.zalmevel.ebuilder.common.util.IpUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.RequestHolder;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class LogPersistServiceImpl implements LogPersistService {
    private static final Logger log = LoggerFactory.getLogger(LogPersistServiceImpl.class);

    /**
     * Resolved once when the class loads and written into every record as the server IP. Falls
     * back to "UNKNOWN" if the local host cannot be resolved.
     */
    private static String localIp;

    static {
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            localIp = localHost.getHostAddress();
        } catch (UnknownHostException e) {
            log.error("get local ip is error, cause by ", e);
            localIp = "UNKNOWN";
        }
    }

    @Autowired
    private LogPersistDao logPersistDao;

    /**
     * Named executor that runs the DAO inserts, keeping the database write off the thread that
     * called save.
     */
    @Autowired
    @Qualifier("eBuilderCommonLogsistExecutor")
    private ExecutorService executorService;

    /**
     * Defaults to true when the property is absent. A value of false makes both save methods
     * return before doing any work.
     */
    @Value("${com.zalmevel.ebuilder.common.log.enable:true}")
    private Boolean isEnable;

    /**
     * 检测表是否存在
     */
    private Boolean tableExists;

    @Override
    public void save(Set<LogType> logTypes, Object[] arguments, StackTraceElement[] stackTrace,
                           Throwable throwable, Class<?> belongClass, String belongMethod, Object returns) {
        // 是否开启记录日志
        if (!this.isEnable) return;

        // The probe runs only once. After that the cached result decides, and a false value stops
        // logging here.
        this.checkTableExists();
        if (BooleanUtils.isNotTrue(this.tableExists)) {
            return;
        }

        BusinessLog businessLog = new BusinessLog();
        businessLog.setId(IdGenerator.generate());
        // Create and update times share one timestamp, and deleteType starts at 0 for a new
        // record.
        Timestamp timestamp = Timestamp.valueOf(LocalDateTime.now());
        businessLog.setCreateTime(timestamp);
        businessLog.setUpdateTime(timestamp);
        businessLog.setDeleteType(0);

        String currentTenantKey = TenantContext.getCurrentTenantKey();
        businessLog.setTenantKey(currentTenantKey);
        businessLog.setCreator(UserContext.getUserId());

        // Method arguments are stored only when Params or All is requested.
        if (logTypes.contains(LogType.Params) || logTypes.contains(LogType.All)) {
            businessLog.setMethodParams(arguments);
        }

        // Everything from here on is guarded, so a failure while filling the record is logged
        // instead of reaching the caller of save.
        try {
            fillingStackTraceInfo(logTypes, stackTrace, businessLog, throwable);
            fillingRequestInfo(businessLog, logTypes);

            // Runs after fillingStackTraceInfo, so an explicit class or method overrides the first
            // com.zalmevel frame found in the stack.
            if (belongClass != null) {
                businessLog.setBelongClass(belongClass.getName());
            }

            if (StringUtil.isNotEmpty(belongMethod)) {
                businessLog.setBelongMethod(belongMethod);
            }

            // Only the insert is asynchronous. The record is fully built before submission, and
            // this method does not touch it afterwards.
            executorService.submit(() -> {
                logPersistDao.create(businessLog);
            });

        } catch (Throwable e) {
            log.error("持久化记录日志异常", e);
        }

    }


    /**
     * Sets tableExists on the first call: true if the DAO probe returns normally, false if it
     * throws. The value is never reset in this class, so the check is not repeated later.
     */
    private void checkTableExists() {
        // 已经进行检测
        if (this.tableExists != null) {
            return;
        }

        try {
            logPersistDao.existsTable();
            this.tableExists = true;
        } catch (Exception e) {
            this.tableExists = false;
            log.error("持久化日志表【ebdcomm_common_logs】不存在", e);
        }
    }

    @Override
    public void save(Throwable throwable, Class<?> belongClass, String belongMethod, Object returns,
                           StackTraceElement[] stackTrace, Object... arguments) {

        // Passes a new set holding only LogType.All, so method arguments and HTTP parameters are
        // recorded. The varargs arrive as an array and are passed on unchanged.
        this.save(Sets.newHashSet(LogType.All), arguments, stackTrace, throwable,
                belongClass, belongMethod, returns);
    }


    /**
     * 获取堆栈信息
     * @param stackTrace
     * @return
     */
    private static StackTraceElement[] getWeaverStackTrace(StackTraceElement[] stackTrace) {
        // Keeps only frames whose class name starts with "com.zalmevel"; a null input yields an
        // empty array.
        if (stackTrace == null) return new StackTraceElement[0];

        return Arrays.stream(stackTrace)
                .filter(stackTraceElement -> stackTraceElement.getClassName().startsWith("com.zalmevel"))
                .toArray(StackTraceElement[]::new);
    }


    /**
     * Picks the stack to store: the given one, or else the throwable's own trace, but only if a
     * throwable exists and Exceptions is requested. Otherwise the method returns without touching
     * the record. The first frame whose class starts with com.zalmevel supplies belongClass and
     * belongMethod. If no such frame exists, neither narrowing nor the exception message is
     * applied, and the whole stack is stored.
     */
    private static void fillingStackTraceInfo(Set<LogType> logTypes, StackTraceElement[] stackTrace, BusinessLog businessLog, Throwable throwable) {
        if (stackTrace == null) {
            if (throwable == null) {
                return;
            }
            // 是否设置记录异常
            if (!logTypes.contains(LogType.Exceptions)) {
                return;
            }
            stackTrace = throwable.getStackTrace();
        }

        // 堆栈
        StackTraceElement threadStack = null;
        StackTraceElement stackTraceElement;
        // The loop stops at the first matching frame, which is the com.zalmevel frame nearest the
        // point where the trace was taken.
        for (StackTraceElement traceElement : stackTrace) {
            stackTraceElement = traceElement;
            if (stackTraceElement.getClassName().startsWith("com.zalmevel")) {
                threadStack = stackTraceElement;
                break;
            }
        }

        if (threadStack != null) {
            businessLog.setBelongClass(threadStack.getClassName());
            businessLog.setBelongMethod(threadStack.getMethodName());

            // Without an exception, the stored stack is narrowed to com.zalmevel frames. With an
            // exception, the full stack is kept and the message is cut.
            if (throwable == null) {
                stackTrace = getWeaverStackTrace(stackTrace);
            } else {
                String message = throwable.getMessage();
                // Messages longer than 201 characters are cut to their first 200. Shorter or empty
                // messages are stored as they are.
                if (StringUtil.isNotEmpty(message)
                        && message.length() > 201) {
                    message = message.substring(0, 200);
                }
                businessLog.setExceptionMessage(message);
            }
        }

        // Stacks longer than 201 frames are capped at their first 200 frames, which are the ones
        // nearest the point where the trace was taken.
        if (stackTrace.length > 201) {
            stackTrace = Arrays.copyOfRange(stackTrace, 0, 200);
        }

        businessLog.setExceptionStack(stackTrace);
    }

    /**
     * 补齐请求相关信息
     * @param businessLog
     */
    private static void fillingRequestInfo(BusinessLog businessLog, Set<LogType> logTypes) {
        // The server IP is set even without a request. All other request fields stay unset when
        // RequestHolder returns no request.
        businessLog.setServerIp(localIp);

        HttpServletRequest request = RequestHolder.getRequest();

        if (request != null) {
            StringBuffer requestURL = request.getRequestURL();
            String queryString = request.getQueryString();
            businessLog.setRequestUrl(queryString == null ? String.valueOf(requestURL) : requestURL + "?" + queryString);
            businessLog.setRequestIp(IpUtil.getRealIp(request));
            businessLog.setTraceId(HttpUtil.getTraceId());
            if (logTypes.contains(LogType.HttpParams) || logTypes.contains(LogType.All)){
                String requestParams = null;
                // A content type containing application/json, in any case, means the body is taken
                // from ElogThreadLocal; if nothing is held there, the parameters stay null.
                // Otherwise the request parameter map is serialized to JSON.
                boolean isJsonBody = Util.null2String(request.getContentType()).toLowerCase().contains("application/json");
                if (isJsonBody) {
                    JSONObject requestBody = ElogThreadLocal.getRequestBody();
                    if (requestBody != null) {
                        requestParams = requestBody.toJSONString();
                    }
                } else {
                    requestParams = JSONUtil.stringify(request.getParameterMap());

                }
                businessLog.setRequestParams(requestParams);
            }

            businessLog.setUserAgent(request.getHeader("User-Agent"));
        }


    }
}

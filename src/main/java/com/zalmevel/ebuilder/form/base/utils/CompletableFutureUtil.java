/*
 * Runs work on a pool thread while carrying the caller's request context: the trace id, referer,
 * client ip and user are read on the calling thread, rebuilt on the pool thread before each task
 * (MDC, Dubbo attachment, tenant info, AmbientDataContext) and cleared in a finally block
 * afterwards. An instance uses one executor and keeps every future it starts in a list. Callers
 * add tasks first, then call doAll or waitAllRun to block until all finish, then call get to read
 * the results in the order they were added. The static supplyAsync and runAsync overloads do the
 * same for one task without a list. Failures go through getTrueEx, which logs them with the
 * referer and rethrows the underlying runtime exception.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.util.RequestHolder;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.context.AmbientDataContext;
import com.zalmevel.ebuilder.form.common.filter.thirdparty.HttpServletRequestUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.apache.dubbo.rpc.RpcContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * 异步开启线程，交由线程池管理，并保留当前的上下文信息，异步的其他使用可以参考这个类
 * @param <T>
 */
public class CompletableFutureUtil<T> {
    private static final Logger log = LoggerFactory.getLogger(CompletableFutureUtil.class);

    /**
     * Holds supplier futures and runnable futures together, in the order they were added; runnable
     * entries complete with null.
     */
    protected List<CompletableFuture<T>> futureList;
    protected Executor executor;
    protected SimpleEmployee user;
    protected String traceId;
    protected String referer;
    protected String ip;

    protected static final String DEFAULT_THREAD_POOL_NAME = "defaultAsyncTask";
    /**
     * Default pool, looked up once when the class loads; only the three-argument runAsync falls
     * back to it, and only when it is given a null executor.
     */
    private static final Executor EXECUTOR = EbuilderFormThreadPoolConfig.getThreadPool(DEFAULT_THREAD_POOL_NAME);

    public CompletableFutureUtil(String threadPoolName) {
        futureList = new ArrayList<>();
        init(EbuilderFormThreadPoolConfig.getThreadPool(threadPoolName), getCurrentUser());
    }

    public CompletableFutureUtil(Executor executor) {
        futureList = new ArrayList<>();
        init(executor, getCurrentUser());
    }

    public CompletableFutureUtil(String threadPoolName, User user) {
        futureList = new ArrayList<>();
        init(EbuilderFormThreadPoolConfig.getThreadPool(threadPoolName), user);
    }

    public CompletableFutureUtil(Executor executor, User user) {
        futureList = new ArrayList<>();
        init(executor, user);
    }

    /**
     * Runs on the thread that builds the instance, so the trace id, referer and ip are captured
     * there and reused by every task this instance starts, whichever pool thread runs it.
     */
    private void init(Executor executor, User user) {
        this.traceId = innerGetTraceId();
        this.referer = innerGetReferer();
        this.ip = HttpServletRequestUtil.getIp();
        this.executor = executor;
        // A SimpleEmployee is kept as the same object for all tasks; any other User is copied into
        // a new SimpleEmployee that carries only the employee id and tenant key.
        if (user instanceof SimpleEmployee) {
            this.user = (SimpleEmployee) user;
        } else {
            // 转换user
            SimpleEmployee simpleEmployee = new SimpleEmployee();
            simpleEmployee.setId(user.getEmployeeId());
            simpleEmployee.setTenantKey(user.getTenantKey());
            this.user = simpleEmployee;
        }
    }

    public User getUser() {
        return user;
    }

    /**
     * 清空所有存储的Future
     */
    public void clear() {
        // Only drops the stored references; tasks already submitted keep running, and later doAll
        // or get calls no longer wait for them.
        this.futureList.clear();
    }

    /**
     * 清除上下文
     */
    public static void clearContext() {
        // Called in the finally block of every task wrapper, so a reused pool thread does not keep
        // the previous task's user, trace id or referer in AmbientDataContext.
        AmbientDataContext.clear();
    }

    public void buildContext() {
        // Replays the values captured in init, not the values on the thread that runs the task.
        innerBuildContext(traceId, referer, user, ip);
    }

    /**
     * 构建上下文
     * @param user 构建的user对象,请注意确保线程安全(user对象完全不相同或者字段完全相同)
     */
    public static void buildContext(SimpleEmployee user, String ip) {
        // Trace id and referer are looked up on whichever thread calls this, which for the static
        // async helpers is the pool thread.
        String traceId = innerGetTraceId();
        String referer = innerGetReferer();

        innerBuildContext(traceId, referer, user, ip);
    }

    /**
     * The Dubbo attachment and the MDC entry sit in a try block that swallows every exception, so
     * a failure there still lets the tenant info and the ambient values be set. The ip is attached
     * only when it is not empty.
     */
    protected static void innerBuildContext(String traceId, String referer, SimpleEmployee user, String ip) {
        try {
            if (Util.isNotEmpty(ip)) {
                /**
                 * 将客户端IP传入dubbo调用链路上下文参数中
                 */
                RpcContext.getContext().setAttachment("clientip", ip);
            }
            MDC.put("traceId", traceId);
        } catch (Exception e) {
        }

        UserUtils.buildTenantInfo(user, UserUtils.getEteamsId());
        AmbientDataContext.set("referer", referer);
        AmbientDataContext.set("traceId", traceId);
        AmbientDataContext.set("user", user);
    }

    /**
     * 向列表添加异步supply
     *
     * @param supplier
     */
    public CompletableFuture<T> addSupplyFuture(Supplier<T> supplier) {
        // The finally block clears the context even when the supplier throws; the exception then
        // reaches callers as a CompletionException from join or an ExecutionException from get.
        CompletableFuture<T> future = CompletableFuture.supplyAsync(() -> {
            try {
                buildContext();
                return supplier.get();
            } finally {
                clearContext();
            }
        }, executor);

        futureList.add(future);

        return future;
    }

    /**
     * 向列表添加异步runnable
     *
     * @param runnable
     */
    public CompletableFuture<Void> addRunnableFuture(Runnable runnable) {
        CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
            try {
                buildContext();
                runnable.run();
            } finally {
                clearContext();
            }
        }, executor);

        // A CompletableFuture<Void> cannot be assigned to CompletableFuture<T>, so it is cast
        // through a wildcard; get() then returns null for this entry.
        futureList.add((CompletableFuture<T>) (CompletableFuture<?>) future);

        return future;
    }

    /**
     * 执行所有future
     */
    public void doAll() {
        // With no futures there is nothing to wait for, so no allOf future is built.
        if (Util.isEmpty(futureList)) {
            return;
        }
        try {
            // If any task fails, join throws a CompletionException. For example, a supplier that
            // throws IllegalStateException gives a CompletionException whose cause is that
            // IllegalStateException, and getTrueEx rethrows the IllegalStateException itself.
            // Passing this makes the log use the referer captured at construction.
            CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();
        } catch (Exception e) {
            throw getTrueEx(e, this);
        }
    }

    /**
     * 执行所有的future
     */
    public void waitAllRun(){
        doAll();
    }

    /**
     * Same wait as the instance doAll, but for any list of futures; the referer in the error log
     * comes from the current thread's request.
     */
    public static void doAll(List<CompletableFuture<?>> futureList) {
        if (Util.isEmpty(futureList)) {
            return;
        }
        try {
            CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();
        } catch (Exception e) {
            throw getTrueEx(e);
        }
    }

    /**
     * Blocks until done and wraps checked failures in RuntimeException without unwrapping their
     * cause.
     */
    public static <T> T get(CompletableFuture<T> future) {
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 如果resultType和未来返回的对象类型一致，则直接返回强转后的对象
     *
     * @param future     未来对象
     * @param resultType 需要转换的类型
     * @param <T>
     * @return
     */
    public static <T> T get(CompletableFuture<Object> future, Class<T> resultType) {
        // Returns the value unchanged when it is already of resultType. Otherwise it writes the
        // value to JSON with fastjson and parses that JSON into resultType, so, for example, a Map
        // holding an id entry becomes a POJO whose id field is filled.
        try {
            Object obj = future.get();
            if (resultType.isInstance(obj)) {
                return (T) obj;
            }
            // 转类型 JSONObject>pojo
            return JSONObject.parseObject(JSONObject.toJSONString(obj), resultType);
        } catch (InterruptedException | ExecutionException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 执行完所有future后才会去获取所有的返回值
     *
     * @return
     */
    public List<T> get() {
        // Reads each future in list order and blocks on each one in turn. The first failed future
        // stops the loop and is rethrown wrapped in RuntimeException, so earlier results are lost.
        List<T> result = new ArrayList<>();
        try {
            for (CompletableFuture<T> future : futureList) {
                result.add(future.get());
            }
            return result;
        } catch (InterruptedException | ExecutionException ex) {
            throw new RuntimeException(ex);
        }
    }

    protected SimpleEmployee getCurrentUser() {
        return innerGetCurrentUser(UserUtils.getCurrentEmp());
    }

    /**
     * A null user falls back to the current employee id and tenant key from UserUtils, a
     * SimpleEmployee is returned as it is, and any other User is copied by id and tenant key.
     */
    protected static SimpleEmployee innerGetCurrentUser(User user) {
        SimpleEmployee simpleEmployee;
        if (user == null) {
            simpleEmployee = new SimpleEmployee();
            simpleEmployee.setId(UserUtils.getCurrentEmployeeIdLongValue());
            simpleEmployee.setTenantKey(UserUtils.getCurrentTenantKey());
        } else if (user instanceof SimpleEmployee) {
            simpleEmployee = (SimpleEmployee) user;
        } else {
            // 转换user
            simpleEmployee = new SimpleEmployee();
            simpleEmployee.setId(user.getEmployeeId());
            simpleEmployee.setTenantKey(user.getTenantKey());
        }
        return simpleEmployee;
    }

    /**
     * Prefers the MDC value and falls back to the request's traceId header. Any exception during
     * the lookup is swallowed, so the method returns null instead of failing.
     */
    public static String innerGetTraceId() {
        String traceId = null;
        try {
            traceId = StringUtils.toString(MDC.get("traceId"));
            if (Util.isEmpty(traceId)) {
                traceId = RequestHolder.getRequest().getHeader("traceId");
            }
        } catch (Exception e) {
        }
        return traceId;
    }

    /**
     * Returns null if reading the referer header throws for any reason.
     */
    protected static String innerGetReferer() {
        String referer = null;
        try {
            referer = RequestHolder.getRequest().getHeader("referer");
        } catch (Exception e) {
        }
        return referer;
    }

    /**
     * 创建一个异步的任务，使用默认的线程池参数
     * @see EbuilderFormThreadPoolConfig
     * @param supplier
     * @param <T>
     * @return
     */
    public static <T> CompletableFuture<T> supplyAsync(Supplier<T> supplier) {
        // The current user is resolved here on the calling thread, because the pool thread does
        // not run inside the caller's request.
        return supplyAsync(supplier, innerGetCurrentUser(UserUtils.getCurrentEmp()));
    }

    /**
     * 如果是多用户，即不同用户之间任务存在交错开启，则需要使用这个
     * @param supplier
     * @param user
     * @return
     */
    public static <T> CompletableFuture<T> supplyAsync(Supplier<T> supplier, User user) {
        // The ip is read here on the calling thread, while the trace id and referer are read later
        // by buildContext on the pool thread.
        String ip = HttpServletRequestUtil.getIp();

        return CompletableFuture.supplyAsync(() -> {
            try {
                // If the user passed in is null, innerGetCurrentUser resolves the user from
                // UserUtils on the pool thread.
                buildContext(innerGetCurrentUser(user), ip);
                return supplier.get();
            } catch (Exception e) {
                // getTrueEx logs the failure and unwraps it, and CompletableFuture then wraps
                // whatever is thrown here in a CompletionException for callers.
                throw getTrueEx(e);
            } finally {
                clearContext();
            }
        }, EbuilderFormThreadPoolConfig.getThreadPool(DEFAULT_THREAD_POOL_NAME));
    }

    /**
     * 创建一个异步的任务，使用默认的线程池参数
     *
     * @see EbuilderFormThreadPoolConfig
     * @param runnable
     * @return
     */
    public static CompletableFuture<Void> runAsync(Runnable runnable) {
        return runAsync(runnable, innerGetCurrentUser(UserUtils.getCurrentEmp()));
    }

    /**
     * 如果是多用户，即不同用户之间任务存在交错开启，则需要使用这个
     * @param runnable
     * @param user
     * @return
     */
    public static CompletableFuture<Void> runAsync(Runnable runnable, User user) {
        return runAsync(runnable, EbuilderFormThreadPoolConfig.getThreadPool(DEFAULT_THREAD_POOL_NAME), user);
    }

    /**
     * 自定义线程池创建异步线程
     * @param runnable
     * @param executor
     * @param user
     * @return
     */
    public static CompletableFuture<Void> runAsync(Runnable runnable, Executor executor, User user) {
        String ip = HttpServletRequestUtil.getIp();
        // A null executor falls back to the default pool captured at class load.
        executor = executor == null ? EXECUTOR : executor;
        return CompletableFuture.runAsync(() -> {
            try {
                buildContext(innerGetCurrentUser(user), ip);
                runnable.run();
            } catch (Exception e) {
                throw getTrueEx(e);
            } finally {
                clearContext();
            }
        }, executor);
    }

    /**
     * 封装输出错误的问题，把真正的错误抛出来
     * @param e 异常e
     * @return
     */
    protected static RuntimeException getTrueEx(Exception e) {
        return getTrueEx(e, null);
    }

    /**
     * 封装输出错误的问题，把真正的错误抛出来
     * @param e 异常e
     * @return
     */
    protected static RuntimeException getTrueEx(Exception e, CompletableFutureUtil<?> futureUtil) {
        // An instance supplies the referer it captured earlier; the static path reads the referer
        // from the current request, which may be null.
        String referer;
        if (futureUtil != null) {
            referer = futureUtil.getReferer();
        } else {
            referer = innerGetReferer();
        }

        // 记录异常错误日志
        log.error("CompletableFutureError:{}", referer, new Throwable(e));
        // 记录details错误日志
        log.error("CompletableFutureError:Cause:{}", referer, e.getCause());
        // 获取到cause
        if (e.getCause() instanceof RuntimeException) {
            return (RuntimeException) e.getCause();
        }

        if (e instanceof RuntimeException) {
            return ((RuntimeException) e);
        }

        return new RuntimeException(e);
    }

    /**
     * True once at least one future has been added and not cleared.
     */
    public boolean hasFuture() {
        return Util.isNotEmpty(futureList);
    }

    public String getTraceId() {
        return traceId;
    }

    public String getReferer() {
        return referer;
    }

    public String getIp() {
        return ip;
    }
}

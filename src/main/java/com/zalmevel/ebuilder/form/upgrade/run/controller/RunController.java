/*
 * Exposes HTTP endpoints that run upgrade classes from the run package by simple class name.
 * exeRun checks the name format and keeps a 60-second cache entry per name to refuse repeats. It
 * then loads the class reflectively and calls run if the class implements UpgradeRun. customRun
 * does the same lookup behind an MD5 key check and can hand the run to a thread pool.
 * getButtonInitInfo reads back what a ButtonInit subclass cached under its class name, and one
 * endpoint runs Run202404010001 for a single form id.
 */
package com.zalmevel.ebuilder.form.upgrade.run.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.client.utils.MD5Utils;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.upgrade.run.Run202404010001;

import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping(value = {"/api/ebuilder/form/run", "/api/ebuilder{appId}/form/run"})
@RestController
public class RunController {

    @Autowired
    private BaseCache baseCache;

    // Accepts only "Run" followed by exactly twelve digits (8 + 4), and the whole string must
    // match: "Run202404010001" passes, while "Run2024" or a dotted package path fails. A null
    // parameter makes matcher throw, and exeRun turns that into a failed result.
    public static boolean isValidParameter(String parameter) {
        String regex = "^Run\\d{8}\\d{4}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(parameter);
        return matcher.matches();
    }

    /**
     * 执行历史某次升级，60秒内同一升级类不可重复执行
     * @param runnerClassPath   升级类的类名，格式为 Run + 12位数字
     * @return 执行结果
     */
    @GetMapping("/exeRun")
    public WeaResult<String> exeRun(String runnerClassPath) {
        try{
            // Validating before building the class name keeps the reflective lookup limited to
            // names of the form Run plus 12 digits inside the run package.
            if(!isValidParameter(runnerClassPath)){
                throw new IllegalArgumentException("params: "+runnerClassPath);
            }
            // The key is "exeRun_" plus the class name in the EBUILDER_FORM region, so the guard
            // applies to each upgrade class separately rather than to all runs.
            Object cache = baseCache.get("EBUILDER_FORM","exeRun_" + runnerClassPath);
            if(!Util.isEmpty(cache)){
                return WeaResult.fail(runnerClassPath + " already execute,please wait 60s, try again",false);
            }
            // The marker is written before the run starts and expires after 60 seconds by itself;
            // nothing clears it when the run finishes or fails, so any second call inside that
            // window is refused.
            baseCache.set("EBUILDER_FORM","exeRun_" + runnerClassPath, runnerClassPath,60);
            String path = "com.zalmevel.ebuilder.form.upgrade.run." + runnerClassPath;
            Class<?> clazz = Class.forName(path);
            // Only classes implementing UpgradeRun are run; any other class falls through to the
            // success result without doing anything, and an unknown name raises
            // ClassNotFoundException.
            if (clazz.newInstance() instanceof UpgradeRun) {
                UpgradeRun runner = (UpgradeRun)clazz.newInstance();
                runner.run();
            }
        }catch (Exception e){
            // A bad name, a missing class or an exception thrown by run all come back as a failed
            // WeaResult carrying the exception message, not as an HTTP error.
            return WeaResult.fail(e.getMessage(), e);
        }
        return WeaResult.success("success");
    }

    /**
     * 获取按钮初始化的缓存信息
     * @return 缓存中的初始化日志
     */
    @PostMapping("/getButtonInitInfo")
    public WeaResult<Object> getButtonInitInfo(String runnerClassPath) {
        Object dbResult = null;
        try{
            // The key is used exactly as given, so the caller passes the fully qualified name of a
            // ButtonInit subclass; batchExecuteButtonInit stores that subclass's per-tenant
            // RunnerInitLog list under this key for two days.
            dbResult = baseCache.get("EBUILDER_FORM", runnerClassPath);
        }catch (Exception e){
            return WeaResult.fail(e.getMessage(), e);
        }
        return WeaResult.success(dbResult);
    }

    /**
     * 按表单执行 Run202404010001 升级
     * @param objId 表单id
     * @return 执行结果
     */
    @GetMapping("/202404010001Run")
    public WeaResult Run202404010001Run(Long objId) {
        // Ids that Util.getLongValue reads as zero or below skip the upgrade but still return a
        // success result whose data is "fail".
        if(Util.getLongValue(objId) <= 0L){
            return WeaResult.success("fail");
        }
        // Calls doItByObjId directly on a new instance, without the 60-second cache guard that
        // exeRun uses.
        Run202404010001 run202404010001 = new Run202404010001();
        run202404010001.doItByObjId(objId);
        return WeaResult.success("success");
    }

    @GetMapping("/customRun")
    public WeaResult customRun(String runName, String key, Boolean sync){
        // A missing sync flag defaults to true, so runs are synchronous unless sync=false is
        // passed.
        sync = Util.emptyOr(sync, true);
        // The key must equal the MD5 hex of runName, compared case-insensitively; unlike exeRun,
        // runName is not checked against the Run plus 12 digits format.
        if(!key.equalsIgnoreCase(MD5Utils.getMD5Str(runName))){
            return WeaResult.fail("key error", true);
        }
        try {
            String path = "com.zalmevel.ebuilder.form.upgrade.run." + runName;
            Class<?> clazz = Class.forName(path);
            if (clazz.newInstance() instanceof UpgradeRun) {
                UpgradeRun runner = (UpgradeRun)clazz.newInstance();
                // A synchronous run blocks the request until run returns. An asynchronous run is
                // queued on a named pool and the endpoint returns success at once, so the result
                // says nothing about whether the run itself succeeds.
                if(sync){
                    runner.run();
                }else {
                    Executor threadPool = EbuilderFormThreadPoolConfig.getThreadPool("weaver-ebuilder-form:UpgradeRunner-custom");
                    threadPool.execute(runner::run);
                }
            }
            return WeaResult.success(runName + " success");
        } catch (Exception e) {
            // Unlike exeRun, errors here are rethrown wrapped in a RuntimeException instead of
            // being returned as a failed result.
            throw new RuntimeException(e);
        }
    }

}

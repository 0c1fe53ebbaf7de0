/*
 * Customises how log entries for the "form" module are stored. replaceTableName runs a per-object
 * lookup for every context, but acts only on form data logs: it picks the object id (from the
 * target record, or else the link id), sets the data-log table name from EbFormDataLogComponent,
 * and clears the parameter text unless the config value is "1". When the context carries a
 * positive old link id that has a sharding config, it then lets the remote filter service rewrite
 * the whole context. The method returns true in every case.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog;

import com.zalmevel.common.elog.annotation.HandleElog;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.service.ElogInsertHandleService;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.ebform.data.EbFormDataLogFilterDubboService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingCfgPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingCfgService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 自定义处理业务
 */
@HandleElog(modulename = "form")
@Service("ebuilderform_EbFormElogInsertHandleServiceImpl")
public class EbFormElogInsertHandleServiceImpl implements ElogInsertHandleService {
    private static final Logger log = LoggerFactory.getLogger(EbFormElogInsertHandleServiceImpl.class);

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbFormDataLogComponent ebFormDataLogComponent;
    @Autowired
    private DatalogShardingCfgService datalogShardingCfgService;


    /**
     * Remote service in the "archive" RPC group; it is null-checked before use.
     */
    @RpcReference(group = "archive")
    private EbFormDataLogFilterDubboService ebFormDataLogFilterDubboService;

    /**
     * 是否替换表名称
     * @param loggerContext 日志上下文
     * @return 始终返回true
     */
    @Override
    public boolean replaceTableName(LoggerContext loggerContext) {
        String recordBigContent = ebuilderConfiguration.getRecordBigContent(); //获取配置
        String moduleName = loggerContext.getModuleName();
        String functionName = loggerContext.getFunctionName();

        String targetId = loggerContext.getTargetId();

        // This lookup runs for every log context, including ones the branch below ignores, and
        // needs the target id in a form Util.getLongValue can turn into a Long.
        Long objId = objDao.getObjIdByDataId(loggerContext.getTenant_key(), Util.getLongValue(targetId));

        /**
         * 自己的表单数据日志
         */
        if("data".equals(functionName)&&"form".equals(moduleName)){

            SimpleEmployee employee = new SimpleEmployee();
            employee.setTenantKey(loggerContext.getTenant_key());
            employee.setId(Util.getLongValue(loggerContext.getOperator()));

            // Falls back to the link id only when the lookup found nothing, e.g. objId empty and
            // link_id 42 gives table lookup for 42; a found objId is never overridden.
            if(Util.isEmpty(objId) && Util.isNotEmpty(loggerContext.getLink_id())){
                 objId = loggerContext.getLink_id();
            }
            //1.更改表名称
            String logTableName = ebFormDataLogComponent.getDatalogTableName(objId,employee);

            loggerContext.setReplaceTableName(logTableName);

            //2.配置不为1时，不记录参数内容
            if(!"1".equals(recordBigContent)){
                loggerContext.setParamsStr("");
            }

            /**==============如果有第三方的日志记录服务，处理起来========**/
            if(Util.isNotEmpty(loggerContext.getOld_link_id()) && loggerContext.getOld_link_id() >0){
                //判断是否有和第三方数据同步

                DatalogShardingCfgPO datalogShardingCfgPO =  datalogShardingCfgService.getByAppId(loggerContext.getOld_link_id(),employee);
                // The old link id is used as an app id; without a sharding config for it, no
                // remote pre-handling happens.
                if(datalogShardingCfgPO!=null ){
                    if(ebFormDataLogFilterDubboService !=null){
                        try {
                            LoggerContext tmpLoggerContext = ebFormDataLogFilterDubboService.preHandle(loggerContext,employee);
                            // Runs after the local table name and parameter changes, so the remote
                            // service sees them and any property it returns replaces the local
                            // value on loggerContext.
                            BeanUtils.copyProperties(tmpLoggerContext,loggerContext);
                        }catch (Exception e){
                            // Failures are logged and swallowed so the log entry is still written
                            // with the locally set values.
                            log.error(e.getMessage(),e);
                        }
                    }
                }
            }
            /**==============如果有第三方的日志记录服务，处理起来========**/
        }

        return true;
    }

}

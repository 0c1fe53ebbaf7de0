/*
 * Renumbers the show order of object records per app and tenant. It finds each app and tenant pair
 * that owns an "editview" object, loads that app's objects for the tenant, and saves them back
 * numbered 1 to n in the order returned. It runs under the "allDS" route on the current thread,
 * which is removed afterwards, and logs and rethrows any failure as a RuntimeException.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202501090001 implements UpgradeRun {

    private ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);

    private ObjBaseService objBaseService = I18nContextUtil.getBean(ObjBaseService.class);

    private static final Logger logger = LoggerFactory.getLogger(Run202501090001.class);

    @Override
    public void run() {
        try {
            RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
            // Grouping yields one row per app and tenant pair, so an app found under two tenants
            // is renumbered once for each tenant.
            List<Map<String, Object>> appIds = objDao.executeSelectSql("select app_id appid,tenant_key tenantkey  from ebdf_obj where obj_type ='editview' group by app_id,tenant_key");
            if (appIds!=null&&appIds.size()>0){
                for (Map<String, Object> m : appIds) {
                    Long appId = Util.getLongValue(m.get("appid"));
                    String tenantKey = Util.null2String(m.get("tenantkey"));
                    ObjParam objParam = new ObjParam();
                    objParam.setAppId(appId);
                    SimpleEmployee employee = new SimpleEmployee(tenantKey);
                    // The param carries only the app id, and the tenant comes from the employee.
                    List<ObjPO> objPOS = objBaseService.getByObjParam(objParam, employee);
                    if (objPOS!=null&&objPOS.size()>0){
                        for (int i=0;i<objPOS.size();i++){
                            // Numbering follows list position, so three returned objects get 1, 2
                            // and 3, overwriting earlier values.
                            objPOS.get(i).setShowOrder(i+1);
                        }
                        objBaseService.saveOrUpdateBatch(objPOS);
                    }

                }
            }
        } catch (Exception e) {
            logger.error("Run202501090001------->e:{}",e);
            throw new RuntimeException("Run202501090001 ex");
        } finally {
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }
    }
}

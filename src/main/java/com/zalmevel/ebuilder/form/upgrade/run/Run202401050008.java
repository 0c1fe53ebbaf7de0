/*
 * For every custom form object, this finds system to-do buttons that have no action and gives each
 * one a default system action. Objects are read in pages of 1000 across all data sources and
 * grouped by tenant. For each tenant, one lookup finds that tenant's action-less buttons, and
 * their new actions go out in a single batch write. The "allDS" route hint is set before each page
 * query and removed in the finally block, so it does not stay on the thread. Any exception ends
 * the whole run and is only logged.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.alibaba.druid.util.Utils;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHisButtonUtil;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.po.ButtonPO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202401050008 implements UpgradeRun {

    private final static Logger logger = LoggerFactory.getLogger(Run202401050008.class);

    private final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);

    private final ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);

    private final SyncHisButtonUtil syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);

    @Override
    public void run() {
        try {
            // hasNext is never set to false, so the loop ends only through the break on an empty
            // page.
            boolean hasNext = true;
            int pageNo = 1;
            // 待办相关事项
            logger.info(" --- todoBtn start --- ");
            // Every action created in this run shares this one creation timestamp.
            Timestamp createTime = DateUtils.getCurrentTimestamp();

            // Both action names are looked up once, before the loop, and reused for every matching
            // button.
            String todoListBtnName = SystemEnv.getHtmlLabelName(218706L, "设为待办事项");
            String todoBtnName = SystemEnv.getHtmlLabelName(218707L, "已设为待办");

            // 遍历所有自定义表单
            while (hasNext){
                Page<Obj> page = new Page<>(pageNo, 1000L);
                // The routing hint is set again before each page query; only the finally block
                // removes it.
                RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
                // The query fills the given page object in place, so the records are read back
                // from that same object.
                objDao.getObjInfoByPageNoVform(page);
                if (Util.isEmpty(page.getRecords())) {
                    break;
                }
                List<Obj> objList = page.getRecords();
                // Grouping keeps each button lookup and batch write within one tenant. For
                // example, a page of 1000 objects spread over 3 tenants gives 3 lookups and at
                // most 3 writes.
                Map<String, List<Obj>> objMap = objList.stream().collect(Collectors.groupingBy(e -> e.getTenantKey()));
                for (String tenantKey : objMap.keySet()) {
                    List<Obj> objs = objMap.get(tenantKey);
                    List<Long> objIds = objs.stream().map(e -> e.getId()).collect(Collectors.toList());

                    List<ButtonAction> buttonActionList = new ArrayList<>();

                    // 查询缺少动作的待办相关事项按钮
                    List<ButtonPO> todoBtnList = Optional.ofNullable(buttonDao.filterNoActionSysButtonByObjIds(
                            objIds, ButtonType.TODOBTN.toString(), tenantKey)).orElse(new ArrayList<>());
                    // A null result from the DAO has already been turned into an empty list, so a
                    // tenant with no matches simply skips this loop.
                    for (ButtonPO btn : todoBtnList) {
                        ButtonAction buttonAction = new ButtonAction();
                        buttonAction.setId(IdGenerator.generate());
                        buttonAction.setCreateTime(createTime);
                        buttonAction.setCreator(btn.getCreator());

                        // A button whose key is neither of these two still gets an action, but its
                        // name is left unset.
                        if (Utils.equals(btn.getButtonKey(), "todoListBtn")) {
                            // 设为待办下创建按钮动作名称为设为待办事项
                            buttonAction.setName(todoListBtnName);
                        } else if (Utils.equals(btn.getButtonKey(), "todoBtn")) {
                            // 设为待办下创建按钮动作名称为已设为待办
                            buttonAction.setName(todoBtnName);
                        }
                        buttonAction.setTenantKey(tenantKey);
                        buttonAction.setButtonId(btn.getId());
                        // These fixed values are the defaults applied to every generated action.
                        buttonAction.setActionType("system");
                        buttonAction.setEnable(1);
                        buttonAction.setShowOrder(0);
                        buttonAction.setOpenType("0");
                        buttonAction.setWindowSize(60.0f);
                        buttonActionList.add(buttonAction);
                    }
                    // The batch write is skipped when the tenant had no matching buttons.
                    if (Util.isNotEmpty(buttonActionList)) {
                        syncHisButtonUtil.batchWriteSaveAndCopyOldButtonAction(buttonActionList);
                    }
                }
                // The page number moves on only after every tenant in the current page is handled.
                pageNo++;
            }
        } catch (Exception e) {
            // An exception stops all remaining pages, and batches already written stay in place.
            logger.error("handle todobtn data Error:{}", e);
        } finally {
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }
    }
}

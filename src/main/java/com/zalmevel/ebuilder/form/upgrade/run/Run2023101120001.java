/*
 * Adds a system "previous record" button and a "next record" button to every form that lacks one,
 * handling 1000 forms per pass. For each key, syncButton counts the forms without the button and
 * then repeatedly fetches a page of those forms. For each form it builds a Button row and one
 * linked ButtonAction row. It writes both lists through separate MyBatis batch sessions inside one
 * transaction per page. The previous-record key is fully processed before the next-record key
 * starts.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKey;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 将历史数据上一条、下一条按钮新增
 */
public class Run2023101120001 implements UpgradeRun {

    /**
     * Used only to reach the session factory, so the two batch writers can open their own
     * BATCH-executor sessions.
     */
    private SqlSessionTemplate sqlSessionTemplate = I18nContextUtil.getBean(SqlSessionTemplate.class);

    private static final Logger logger = LoggerFactory.getLogger(Run2023101120001.class);

    private ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);

    /**
     * Runs each page's button and action inserts as a single unit of work.
     */
    private TransactionTemplate transactionTemplate = I18nContextUtil.getBean(TransactionTemplate.class);

    @Override
    public void run() {
        //上一条
        String prevDataButtonKey  ="prevData";
        String prevDataButtonName = SystemEnv.getHtmlLabelName(189919L,"上一条");
        String prevDataEnable ="1";
        // Both keys pass "1", so both buttons are created enabled.
        syncButton(prevDataButtonKey, prevDataButtonName, prevDataEnable);
        //下一条
        String nextDataButtonKey  ="nextData";
        String nextDataButtonName = SystemEnv.getHtmlLabelName(189920L,"下一条");
        String nextDataEnable ="1";
        syncButton(nextDataButtonKey,nextDataButtonName,nextDataEnable);
    }

    /**
     * Sets how many forms are fetched and written in each transaction.
     */
    private static final int pageSize =1000;

    /**
     * 同步按钮的方法
     */
    public void syncButton(String buttonKey,String buttonName, String enable ){
        //校验参数
        if (StringUtils.isEmpty(buttonKey) ||StringUtils.isEmpty(buttonName)   || !ButtonKey.BUTTON_KEY.contains(buttonKey) ){
            // A key not listed in ButtonKey.BUTTON_KEY is rejected here, before any query or write
            // is made.
            throw new AppException("需要正确传入buttonKey buttonName");
        }
        Integer totalNum = buttonDao.getObjIdsNotHasButtonKeyCount(buttonKey);
        int totalPage = 1;
        // When the count is 0, nothing is fetched or written.
        if(totalNum > 0){
            // Ceiling division: 2500 forms gives (2499 / 1000) + 1 = 3 passes.
            totalPage = (totalNum-1) / pageSize + 1;
            for (int k = 1; k <= totalPage; k++) {
                logger.info("为历史表单新增【"+Util.null2String(buttonKey)+"】按钮，共"+totalPage+"页数据，当前执行到第"+k+"页。");
                // Every pass sends the same page request. Progress relies on forms from committed
                // passes no longer lacking the button, so they drop out of the next fetch.
                Page<Obj> page = new Page<>(0,pageSize);
                buttonDao.getObjIdsNotHasButtonKeyByPage(page,buttonKey);
                //查询业务表单【bf_form_structure】存在、按钮的表单【button】不存在的记录
                List<Obj> objs = Optional.ofNullable(page.getRecords()).orElse(new ArrayList<>());
                if (objs.size()<=0){
                    // Ends the whole method, not just this pass, once no form lacking the button
                    // remains.
                    return;
                }
                enable = Util.null2String(enable);
                int isEnable = 1;
                if (!StringUtils.isEmpty(enable)){
                    // "1" maps to 1 and any other non-empty text maps to 0. Null or empty text,
                    // which null2String turns into an empty string, keeps the default of 1.
                    isEnable =  "1".equals(enable) ? 1 :0;
                }
                List<Button> buttonList = new ArrayList<>();
                List<ButtonAction>  actionList = new ArrayList<>();
                int showOrder = 10090;
                if ("nextData".equals(buttonKey)){
                    // Only nextData gets 10091. prevData, and any other accepted key, gets 10090,
                    // which places next-record directly after previous-record.
                    showOrder = 10091;
                }
                for (Obj obj : objs) {
                    Button button = new Button();
                    button.setObjId(obj.getId());
                    button.setName(buttonName);
                    button.setSystem(1);
                    // Both keys share the PREVORNEXT button type and are told apart only by
                    // buttonKey.
                    button.setButtonType(ButtonType.PREVORNEXT.toString());
                    button.setEnable(isEnable);
                    button.setShowOrder(showOrder);
                    button.setButtonKey(buttonKey);
                    // This generated id becomes the action's buttonId below. That link is why the
                    // id is set before the action is built.
                    button.setId(IdGenerator.generate());
                    button.setDeleteType(0);
                    // Tenant and creator are copied from the form, so each button belongs to the
                    // same tenant and owner as the form it is added to.
                    button.setTenantKey(obj.getTenantKey());
                    button.setCreator(obj.getCreator());
                    button.setCreateTime(DateUtils.getCurrentTimestamp());
                    JSONObject showPosition = new JSONObject();
                    showPosition.put("show_form", Collections.singletonList("rightTop"));
                    // Stored as the JSON text {"show_form":["rightTop"]}.
                    button.setShowPosition(showPosition.toJSONString());
                    buttonList.add(button);

                    //按钮项信息
                    ButtonAction buttonAction = new ButtonAction();
                    buttonAction.setId(IdGenerator.generate());
                    buttonAction.setCreator(button.getCreator());
                    buttonAction.setName(button.getName());
                    buttonAction.setTenantKey(button.getTenantKey());
                    // Each action points to the button created for the same form, so every button
                    // gets exactly one action.
                    buttonAction.setButtonId(button.getId());
                    buttonAction.setActionType("system");
                    buttonAction.setEnable(1);
                    buttonAction.setShowOrder(0);
                    buttonAction.setOpenType("0");
                    buttonAction.setWindowSize(60.0F);
                    actionList.add(buttonAction);
                }
                // Buttons are written before their actions, in one transaction: a button or action
                // failure stops the run and leaves this page's forms without the button, so a later
                // run adds it again.
                transactionTemplate.executeWithoutResult(status -> {
                    batchWriteOldButton(buttonList);
                    batchWriteOldButtonAction(actionList);
                });
            }
        }
    }

    /**
     * 批量写入按钮
     */
    public void batchWriteOldButton(List<Button> buttons) {
        // Starts as null, so the finally block closes only a session that was actually opened.
        SqlSession sqlSession = null;
        try {
            // A separate batch session, on the connection of the caller's transaction;
            // flushStatements sends the queued inserts before close.
            sqlSession = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH);
            ButtonDao buttonDao = sqlSession.getMapper(ButtonDao.class);
            // An empty list skips the insert, but the flush still runs and sends nothing.
            if(buttons.size()>0){
                buttonDao.addList(buttons);
            }
            sqlSession.flushStatements();
        } catch (Exception e) {
            logger.error("batchWriteOldButton==writeDataErr:{} detailMsg:{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
            // Rethrown unchecked, so the enclosing TransactionTemplate rolls back that page's work
            // and the failure ends syncButton.
            throw new RuntimeException(e);
        } finally {
            if (Objects.nonNull(sqlSession)) {
                // Closes the batch session after the flush or after a failure, so it is not left
                // open.
                sqlSession.close();
            }
        }
    }

    /**
     * 批量写入按钮项
     */
    public void batchWriteOldButtonAction(List<ButtonAction> buttonActions) {
        // Follows the same batch-session, flush, rethrow and close sequence as
        // batchWriteOldButton, using ButtonActionDao for the action rows.
        SqlSession sqlSession = null;
        try {
            sqlSession = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH);
            ButtonActionDao buttonActionDao = sqlSession.getMapper(ButtonActionDao.class);
            if(buttonActions.size()>0){
                buttonActionDao.addList(buttonActions);
            }
            sqlSession.flushStatements();
        } catch (Exception e) {
            logger.error("batchWriteOldButtonAction==writeDataErr:{} detailMsg:{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
            throw new RuntimeException(e);
        } finally {
            if (Objects.nonNull(sqlSession)) {
                sqlSession.close();
            }
        }
    }
}

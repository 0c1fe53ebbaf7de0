/*
 * Adds an operate column to the lists returned by getListNoOperate, building one new ListField per
 * returned row. run reads the rows and assigns consecutive ids starting from the IdGenerator
 * range. Each field gets the operate system field id, the row's tenant, list and creator, and
 * fixed display settings. The whole list then goes to writeOperateBatch, which inserts it through
 * EbCommonListDao in chunks of 500.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202203270001 implements UpgradeRun {
    private static final Logger logger = LoggerFactory.getLogger(Run202203270001.class);
    private final EbCommonListDao ebCommonlistDao = I18nContextUtil.getBean(EbCommonListDao.class);

    private final SqlSessionTemplate sqlSessionTemplate = I18nContextUtil.getBean(SqlSessionTemplate.class);

    @Override
    public void run() {

        List<ListField> listIds = ebCommonlistDao.getListNoOperate();
        logger.info("zslistsize:{}",listIds.size());
        List<ListField> listFieldList = new ArrayList<>();
        // With no rows, nothing is generated or written.
        if(!Util.isEmpty(listIds)){
            long[] ids = IdGenerator.generateRangeId(listIds.size());
            List<Long> genIdList = new ArrayList<>();
            // Only ids[0] is read, and the ids are ids[0], ids[0]+1, ids[0]+2 and so on. For three
            // rows starting at 100 they are 100, 101 and 102.
            for (int i=0;i<listIds.size();i++){
                if(i==0){
                    genIdList.add(ids[i]);
                }else{
                    Long id = ids[0]+i;
                    genIdList.add(id);
                }
            }
            for (int i=0;i<listIds.size();i++){
                // Row i of listIds is paired with id i of genIdList.
                String tenantKey = listIds.get(i).getTenantKey();
                Long listId = listIds.get(i).getListId();
                Long creator = listIds.get(i).getCreator();
                Long id = genIdList.get(i);
                ListField listField = new ListField();
                listField.setFieldId(SystemFieldEnum.operate.getFieldId());
                listField.setListId(listId);
                listField.setId(id);
                listField.setDeleteType(0);
                listField.setComponentKey("operate");
                listField.setShowName( SystemEnv.getHtmlLabelName(189872L, "操作"));
                listField.setWidth(150);
                listField.setWidthPercent("NaN%");
                listField.setShowOrder(99);
                listField.setTenantKey(tenantKey);
                listField.setHrefType("0");
                listField.setOpenType("2");
                listField.setCreator(creator);
                listField.setAlignment("left");
                listField.setPageWidth(50);
                listFieldList.add(listField);
            }
            writeOperateBatch(listFieldList);

        }


    }
    /**
     * Inserts full chunks of 500 from the front of the list, then whatever is left. The caller's
     * list loses each chunk as it is written.
     */
    private void writeOperateBatch(List<ListField> listFieldList) {
        try {
            int pageSize = 500;
            // Integer division gives the number of full chunks: 1234 fields give 2, written as 500
            // and 500, and the remaining 234 go in the call below.
            int pageNum = listFieldList.size() / pageSize;
            List<ListField> subList = null;
            for (int i = 0; i < pageNum; i++) {
                subList = listFieldList.subList(0, pageSize);
                ebCommonlistDao.addListFields(subList);
                // Clearing the front range of the view removes those 500 from the backing list, so
                // the next pass reads the next 500 from index 0.
                listFieldList.subList(0, pageSize).clear();
            }
            if(listFieldList.size()>0){
                ebCommonlistDao.addListFields(listFieldList);
            }
            logger.info("wanbi:{}",listFieldList.size());
        } catch (Exception e) {
            // Errors are logged and not rethrown, so chunks already inserted stay and run returns
            // normally.
            logger.error("batch==writeDataErr:{} detailMsg:{}", new Object[]{e.getMessage(), ExceptionUtils.getStackTrace(e)});
        }
    }
}

/*
 * Gives a random option key to each list filter-set row returned by getListFilterSetsForOptKey,
 * then writes the rows back in batches while holding a distributed lock. Rows are grouped by
 * tenant key, and each group gets its own list of distinct numbers. Keys are therefore unique
 * within a tenant but may repeat across tenants. Number components get the key prefixed with "a",
 * and other components get the plain digits. Exceptions from the fetch, the key assignment or the
 * writes are logged, not thrown. The lock is released in a finally block.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterSetDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.po.EbCommonListFilterSetPO;
import com.zalmevel.ebuilder.form.view.list.dto.EbCommonListFilterSetModule;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListFilterSetService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 标签显示 历史数据同步 分批次写入
 */
public class Run202310090001 implements UpgradeRun {
    private static final Logger  log = LoggerFactory.getLogger(Run202310090001.class);


    private DistributionLockInterface distributionLock = I18nContextUtil.getBean(DistributionLockInterface.class);

    private EbCommonListFilterSetDao ebCommonlistFilterSetDao = I18nContextUtil.getBean(EbCommonListFilterSetDao.class);

    @Qualifier("ebuilderform_EbCommonListFilterSetServiceImpl")
    private EbCommonListFilterSetService ebCommonlistFilterSetService =
            I18nContextUtil.getBean(EbCommonListFilterSetService.class);

    /**
     * Lock name shared by every run of this step, so concurrent runs contend on the same key.
     */
    private static final String LOCKKEY = "com.zalmevel.ebuilder.form.upgrade.run.controller.Run202310090001";

    /**
     * 页面大小
     */
    private static final int PAGESIZE = 500;

    @Override
    public void run() {
        syncHistoryOptKeyWrite();
    }

    /**
     * The flow is lock, fetch all rows, group by tenant, assign keys per group, convert every row
     * to a PO, write in batches, then unlock.
     */
    private void syncHistoryOptKeyWrite() {
        try {
            distributionLock.tryLock(LOCKKEY);
            /** 获取所有标签显示的数据 */
            List<EbCommonListFilterSetModule> listFilterSetModules = ebCommonlistFilterSetDao.getListFilterSetsForOptKey();

            if (Util.isNotEmpty(listFilterSetModules)) {
                /**
                 * 按租户分组 每组单独生成随机数
                 */
                Map<String,List<EbCommonListFilterSetModule>>  listFilterSetModulesMap = listFilterSetModules.stream()
                        .collect(Collectors.groupingBy(EbCommonListFilterSetModule::getTenantKey));
                /** 分批次写数据库 */
                List<EbCommonListFilterSetPO> listFilterSetPOS = new ArrayList<>(listFilterSetModules.size());
                // One pass per tenant. The random list is sized to that tenant's rows, so index i
                // of the numbers lines up with row i of the group.
                for(Iterator<Map.Entry<String,List<EbCommonListFilterSetModule>>> iterator = listFilterSetModulesMap.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String,List<EbCommonListFilterSetModule>> entry = iterator.next();
                    List<EbCommonListFilterSetModule>  listFilterSetModuleList = entry.getValue();
                    if(Util.isEmpty(listFilterSetModuleList)){
                        continue;
                    }
                    /** 生成和listFilterSetModuleList数量一致的随机数 */
                    List<Integer> randomNumbers = generateRandomNumbers(listFilterSetModuleList.size());
                    for (int i = 0;i<listFilterSetModuleList.size();i++){
                        EbCommonListFilterSetModule listFilterSetModule = listFilterSetModuleList.get(i);
                        // Matches the component key against the NumberComponent key or the literal
                        // "Number", ignoring case.
                        if(ComponentKeyAndDesc.NumberComponent.getComponentKey().equalsIgnoreCase(listFilterSetModule.getComponentKey())
                            || "Number".equalsIgnoreCase(listFilterSetModule.getComponentKey())){
                            Integer randomNumber = randomNumbers.get(i);
                            // A number component given 12345 gets the optKey "a12345".
                            StringBuilder randomNumberStr = new StringBuilder ("a");
                            randomNumberStr.append(randomNumber);
                            listFilterSetModule.setOptKey(randomNumberStr.toString());
                        }else {
                            Integer randomNumber = randomNumbers.get(i);
                            // A non-number component given 12345 gets the optKey "12345".
                            listFilterSetModule.setOptKey(  StringUtils.toString(randomNumber));
                        }

                    }
                    // The rows are converted only after their keys are set, so each PO carries the
                    // new optKey.
                    List<EbCommonListFilterSetPO> listFilterSetPOList = listFilterSetModuleList.stream()
                            .map(EbCommonListFilterSetModule::toPO).collect(Collectors.toList());
                    listFilterSetPOS.addAll(listFilterSetPOList);
                }
                // The write is skipped when no rows were collected.
                if(Util.isNotEmpty(listFilterSetPOS)){
                    /** 分批次写数据库 */
                    saveOrUpdateBatch(listFilterSetPOS);
                }
            }
        }catch (Exception e){
            log.error("syncHistoryOptKeyWrite err",e);
        }finally {
            // The unlock has its own try, so an unlock failure is logged without hiding an
            // exception already logged above.
            try {
                distributionLock.unLock(LOCKKEY);
                log.info("syncHistoryOptKeyWrite end ==> endTime:{}", DateUtils.getCurrentTimestamp());
            }catch (Exception e){
                log.error("unlock err",e);
            }
        }

    }

    private void saveOrUpdateBatch(List<EbCommonListFilterSetPO> listFilterSetPOList){
         try {
             int totalEntities = listFilterSetPOList.size();
             // Writes the list in slices of PAGESIZE. With 1200 POs the slices are [0,500),
             // [500,1000) and [1000,1200).
             for (int processedEntities = 0; processedEntities < totalEntities; processedEntities += PAGESIZE) {
                 List<EbCommonListFilterSetPO> batchProcessList = listFilterSetPOList.subList(processedEntities, Math.min(processedEntities + PAGESIZE, totalEntities));
                 ebCommonlistFilterSetService.saveOrUpdateBatch(batchProcessList);
             }
         }catch (Exception e){
             // An exception in any slice is logged here and skips the remaining slices.
             // syncHistoryOptKeyWrite's catch never sees it.
             log.error("saveOrUpdateBatch err",e);
         }
    }

    /**
     * 生成多个不重复的5位整数随机数
     */
    private List<Integer> generateRandomNumbers(int i) {
        // Returns i distinct values. Duplicates are redrawn, and the contains check scans the
        // list, so the cost grows with i squared. i must not exceed 90000, the number of possible
        // values, or the loop cannot finish.
        List<Integer> numbers = new ArrayList<>(i);
        Random random = new Random();

        while (numbers.size() < i) {
            // nextInt(90000) yields 0 to 89999, so adding 10000 gives a five-digit value from
            // 10000 to 99999.
            int randomNumber = random.nextInt(90000) + 10000;
            if ( (!numbers.contains(randomNumber)) && (! String.valueOf(randomNumber).startsWith("0"))) {
                numbers.add(randomNumber);
            }
        }
        return numbers;
    }

    /**
     * 生成单个5位整数随机数
     */
    private Integer generateRandomNumber(){
        Random random = new Random();
        // Same range as the list generator: 10000 to 99999.
        int randomNumber = random.nextInt(90000) + 10000;
        if (String.valueOf(randomNumber).startsWith("0")) {
            return  generateRandomNumber();
        }else {
            return randomNumber;
        }
    }
}

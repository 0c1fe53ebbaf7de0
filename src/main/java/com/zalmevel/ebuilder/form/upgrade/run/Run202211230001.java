/*
 * Gives each fetched mark set a newly generated target id, then rewrites mark definitions whose
 * workflowid equals a mark set's object id to that new target id. The map from object id to target
 * id built in the first pass is the only link between the two passes, so the sets must be
 * processed first. Both lists are fetched with a null argument and saved with updateBatchById.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderMarkDao;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkDefEntity;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.zalmevel.ebuilder.form.mark.service.EbuilderMarkSetService;
import com.zalmevel.ebuilder.form.mark.service.EbuilderWfpMarkDefService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 为编号历史数据生成新的target_id，并同步到编号定义的workflowid当中
 *
 */
public class Run202211230001 implements UpgradeRun {
    private final EbuilderMarkDao ebuilderMarkDao = I18nContextUtil.getBean(EbuilderMarkDao.class);
    private final EbuilderMarkSetService ebuilderMarkSetService = I18nContextUtil.getBean(EbuilderMarkSetService.class);
    private final EbuilderWfpMarkDefService ebuilderWfpMarkDefService = I18nContextUtil.getBean(EbuilderWfpMarkDefService.class);

    private static final Logger logger = LoggerFactory.getLogger(Run202211230001.class);


    @Override
    public void run() {

        // Maps object id to new target id; if two mark sets share an object id, the later one's id
        // replaces the earlier in the map.
        Map<Long, Long> map = new HashMap<>();
        logger.info("编号历史数据同步开始go>>>>>");
        List<EbuilderMarkSet> ebuilderMarkSetList = ebuilderMarkDao.getEbuilderMarkSetList(null);
        logger.info("编号历史数据同步开始go>>>>>ebuilderMarkSetList.size:{}", ebuilderMarkSetList.size());
        ebuilderMarkSetList.forEach(e -> {
            Long newTargetId = IdGenerator.generate();
            e.setTargetId(newTargetId);
            map.put(e.getObjId(), newTargetId);
        });
        // The new target ids are saved before the definitions are read and rewritten; if this save
        // throws, the definitions are left untouched.
        ebuilderMarkSetService.updateBatchById(ebuilderMarkSetList);
        List<EbuilderMarkDefEntity> ebuilderMarkDefEntity = ebuilderMarkDao.getEbuilderMarkDefEntity(null);
        logger.info("编号历史数据同步开始go>>>>>ebuilderMarkDefEntity.size:{}", ebuilderMarkDefEntity.size());
        ebuilderMarkDefEntity.forEach(e -> {
            Long workflowId = e.getWorkflowid();
            Long newTargetId = map.get(workflowId);
            // Definitions whose workflowid is not a key keep their value but are still passed to
            // updateBatchById. For example, with the map {7 → 900}, workflowid 7 becomes 900 and
            // workflowid 8 stays 8.
            if (Objects.nonNull(newTargetId)) {
                e.setWorkflowid(map.get(workflowId));
            }
        });
        ebuilderWfpMarkDefService.updateBatchById(ebuilderMarkDefEntity);
        logger.info("编号历史数据同步结束end>>>>>");

    }
}

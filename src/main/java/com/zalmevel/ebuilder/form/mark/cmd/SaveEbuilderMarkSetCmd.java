/*
 * Inserts or updates one object's mark setting while holding a distributed lock keyed by its mark
 * field id. Before the write, deletion state, tenant and creator are stamped from the user. New
 * settings also get a generated id, timestamps and the next display order. After the write, the
 * lock is released and the cached field config of this object and employee is evicted.
 */
package com.zalmevel.ebuilder.form.mark.cmd;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderMarkDao;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.zalmevel.ebuilder.form.mark.service.EbuilderMarkSetService;
import com.zalmevel.teams.security.user.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SaveEbuilderMarkSetCmd {
    private static final Logger log = LoggerFactory.getLogger(SaveEbuilderMarkSetCmd.class);

    @Autowired
    private EbuilderMarkDao ebuilderMarkDao;

    @Autowired
    private DistributionLockInterface distributionLockInterface;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private EbuilderMarkSetService ebuilderMarkSetService;

    /**
     * 保存标记设置
     *
     * @param user
     * @param ebuilderMarkSet
     * @return
     */
    public EbuilderMarkSet saveOrUpdate(User user, EbuilderMarkSet ebuilderMarkSet) {


        Long objId = Util.getLongValue(Util.null2String(ebuilderMarkSet.getObjId()));

        // A missing id parses to -1, which selects the insert branch below.
        Long id = Util.getLongValue(Util.null2String(ebuilderMarkSet.getId()), -1L);

        Long targetId = Util.getLongValue(Util.null2String(ebuilderMarkSet.getTargetId()), -1L);



        // key:按标记字段加锁

        Long markFieldId = ebuilderMarkSet.getMarkFieldId();

        try {
            //加锁
            distributionLockInterface.tryLock(Util.null2String(markFieldId));

            // These three values are overwritten on update as well as on insert, so the creator
            // becomes the user who saved last.
            ebuilderMarkSet.setDeleteType(0);
            ebuilderMarkSet.setTenantKey(user.getTenantKey());
            ebuilderMarkSet.setCreator(user.getEmployeeId());

            if (id < 0) {
                // The new setting goes after the object's current last one: a max order of 4 gives
                // 5, and no existing rows give 0 + 1 = 1.
                int maxOrder = Util.getIntValue(ebuilderMarkDao.getMaxOrder(objId, user.getTenantKey()), 0) + 1;
                ebuilderMarkSet.setId(IdGenerator.generate());
                ebuilderMarkSet.setCreateTime(DateUtils.getCurrentTimestamp());
                ebuilderMarkSet.setUpdateTime(DateUtils.getCurrentTimestamp());
                ebuilderMarkSet.setShowOrder(maxOrder);
                ebuilderMarkDao.addMarkSet(ebuilderMarkSet);
            } else {
                ebuilderMarkSet.setUpdateTime(DateUtils.getCurrentTimestamp());
                ebuilderMarkDao.updateMarkSet(ebuilderMarkSet);
            }
        } catch (Exception e) {
            // On any failure the caller gets a fresh setting with id -1 as the failure marker, not
            // the input object.
            ebuilderMarkSet = new EbuilderMarkSet();
            ebuilderMarkSet.setId(-1L);
            log.error("SaveEbuilderMarkSetCmd 异常!!", e);

        } finally {
            // Unlock and eviction share one try, so if unlocking throws, the cache entry for key
            // objId_employeeId (e.g. "123_456") is not deleted; both failures are only logged.
            try {
                distributionLockInterface.unLock(Util.null2String(markFieldId));

                baseCache.del("EBUILDER_FORM", "FILED_CONFIG", objId + "_" + user.getEmployeeId());
            } catch (Exception e) {
                log.error("SaveEbuilderMarkSetCmd unLock 异常!!", e);
            }


        }
        return ebuilderMarkSet;

    }

}

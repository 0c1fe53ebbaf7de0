/*
 * Keeps the shared log tables, which are not split by tenant. Callers can list tables under a use
 * limit in number order, set a table's use count, read the highest table number, or find a table
 * by name. Only undeleted rows are read.
 */
package com.zalmevel.ebuilder.form.core.ebform.service.datalog.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.DatalogShardingBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingService;
import java.util.Date;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class DatalogShardingServiceImpl extends EbBaseServiceImpl<DatalogShardingBaseDao, DatalogShardingPO> implements DatalogShardingService {

    @Override
    public List<DatalogShardingPO> getByUsedCountLessThan(Integer count) {
        QueryWrapper<DatalogShardingPO> qw = new QueryWrapper<>();
        // Tables below the limit across all tenants, lowest number first; with count 10, tables
        // used 3 and 9 times come back and one used 10 times does not.
        qw.lambda().lt(DatalogShardingPO::getUsedCount, count).eq(DatalogShardingPO::getDeleteType, 0)
                .orderByAsc(DatalogShardingPO::getLogtableNumber);
        return list(qw);
    }

    @Override
    public boolean updateUseCount(Long id, Integer usedCount) {
        UpdateWrapper<DatalogShardingPO> uw = new UpdateWrapper<>();
        // Sets the count outright rather than adding to it, so the caller passes the new total;
        // the id alone picks the row.
        uw.lambda().set(DatalogShardingPO::getUsedCount, usedCount).set(DatalogShardingPO::getUpdateTime, new Date())
                .eq(DatalogShardingPO::getId, id);
        return update(uw);
    }

    @Override
    public Integer getMaxNumber() {
        QueryWrapper<DatalogShardingPO> qw = new QueryWrapper<>();
        // Ordering by number desc makes getOne(false) take the largest: tables 1, 2 and 5 give 5.
        // No rows, or a null number on the top row, give 0.
        qw.lambda().eq(DatalogShardingPO::getDeleteType, 0).orderByDesc(DatalogShardingPO::getLogtableNumber);
        DatalogShardingPO max = getOne(qw, false);
        return max == null || max.getLogtableNumber() == null ? 0 : max.getLogtableNumber();
    }

    @Override
    public DatalogShardingPO getByLogTableName(String logTableName) {
        QueryWrapper<DatalogShardingPO> qw = new QueryWrapper<>();
        // getOne with false returns the first match without throwing when a name repeats, and null
        // when none match.
        qw.lambda().eq(DatalogShardingPO::getLogtableName, logTableName).eq(DatalogShardingPO::getDeleteType, 0);
        return getOne(qw, false);
    }
}

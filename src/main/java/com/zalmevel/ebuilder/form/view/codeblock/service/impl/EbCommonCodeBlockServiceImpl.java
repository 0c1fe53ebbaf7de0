/*
 * Spring service that copies a list view's code block to a new view, moves code blocks from one
 * app to another, and removes blocks in batches. Each operation reads through the DAOs and hands
 * the ecode-side work to EbCommonCodeBlockUtil, whose copy and save steps are marked as
 * asynchronous. After that, the service writes the block rows and, on a move, evicts the cached
 * list entry.
 */
package com.zalmevel.ebuilder.form.view.codeblock.service.impl;

import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.ecode.service.EBCodeBlockService;
import com.zalmevel.ebuilder.form.view.codeblock.cache.EbCommonAppEcodeCache;
import com.zalmevel.ebuilder.form.view.codeblock.dao.EbCommonCodeBlockDao;
import com.zalmevel.ebuilder.form.view.codeblock.dto.EbCommonCodeBlockDto;
import com.zalmevel.ebuilder.form.view.codeblock.entity.EbCommonCodeBlock;
import com.zalmevel.ebuilder.form.view.codeblock.service.EbCommonCodeBlockService;
import com.zalmevel.ebuilder.form.view.codeblock.utils.EbCommonCodeBlockUtil;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ecode.api.dto.CodeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>描述： 列表代码块Service </p>
 */
@Service("ebuilderform_EbCommonCodeBlockServiceImpl")
public class EbCommonCodeBlockServiceImpl implements EbCommonCodeBlockService, EBCodeBlockService {

    @Autowired
    private EbCommonListDao ebCommonlistDao;

    @Autowired
    private EbCommonCodeBlockDao ebCommoncodeBlockDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbCommonCodeBlockUtil ebCommoncodeBlockUtil;

    /**
     * Resolves an app id to the id of its ecode application; moveAppEcode uses it to target the
     * files of the source app.
     */
    @Autowired
    private EbCommonAppEcodeCache ecodeCache;

    @Autowired
    private EbCache ebCache;


    /**
     * The employee must be non-null because its tenant key scopes every lookup. The int view type
     * comes from checkTableType. The owning object comes from the old view's list. Work happens
     * only when a stored block exists and isExistCode accepts it. The copy goes to the util before
     * the insert, so anything the util sets on it before returning is part of the stored row.
     */
    @Override
    public void copyCodeBlock(Long oldViewId, Long newViewId, String viewType, SimpleEmployee employee, Long appId) {
        int _viewType = ebCommoncodeBlockUtil.checkTableType(viewType);
        EbCommonCodeBlock oldViewCodeInfo = ebCommoncodeBlockDao.getCodeBlockByViewId(oldViewId, _viewType, employee.getTenantKey());
        ebCommonlistDao.selectByPrimaryKey(oldViewId);
        // The target list is passed to the util so the copied code can be built for the new view.
        List newList = ebCommonlistDao.selectByPrimaryKey(newViewId);
        boolean isExistCode = ebCommoncodeBlockUtil.isExistCode(oldViewCodeInfo);
        // The object id is resolved from the source list, not from the target one.
        Long objId = ebCommonlistDao.getObjIdByListId(oldViewId, employee.getTenantKey());
        Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());

        // Both conditions must hold; if the old view has no block, or a block without code,
        // nothing is written and no ecode work starts.
        if (Util.isNotEmpty(oldViewCodeInfo) && isExistCode) {
            EbCommonCodeBlock newViewCodeInfo = new EbCommonCodeBlock();
            // copyProperties copies every matching property, including id, creator and viewId, so
            // the copy starts identical to the original.
            BeanUtils.copyProperties(oldViewCodeInfo, newViewCodeInfo);
            // 异步执行 创建ecode
            ebCommoncodeBlockUtil.copyAsynchronousProcess(oldViewCodeInfo, newViewCodeInfo, obj, newViewId, newList, viewType, employee, appId);
            // 储存至数据库
            ebCommoncodeBlockDao.insertCodeBlockInfo(newViewCodeInfo);
        }

    }

    @Override
    public void updateEcode(Long ecodeId, String eCode, CodeDto js, CodeDto css, SimpleEmployee user) {

    }


    /**
     * 列表转移应用触发更新ecode和ecode内容
     *
     * @param viewIds   转移的列表id
     * @param oldAppId  源应用id
     * @param newAppId  转移的目标应用id
     * @param user      操作的用户
     */
    @Override
    public Boolean moveAppEcode(java.util.List<Long> viewIds, Long oldAppId, Long newAppId, SimpleEmployee user) {
        // A null or empty id list changes nothing, and the user must be non-null because its
        // tenant key is used.
        if (Util.isNotEmpty(viewIds)) {
            java.util.List<EbCommonCodeBlock> codeBlockList = ebCommoncodeBlockDao.getCodeBlockInfo(viewIds, user.getTenantKey());
            // This runs only when at least one block exists. The stored app id is switched to
            // newAppId first, and then the old app's ecode application id is looked up, because
            // the deletes target files under the old app.
            if (Util.isNotEmpty(codeBlockList)) {
                // 更新列表关联的应用id
                ebCommoncodeBlockDao.batchUpdateCodeAppId(viewIds, user.getTenantKey(), newAppId, DateUtils.getCurrentTimestamp());
                // 旧应用对应的ecode应用id
                Long oldAppEcodeId = ecodeCache.getAppEcodeIdByAppId(oldAppId, user.getEmployeeId(), user.getTenantKey());
                // 1.删除原有列表js、css
                CompletableFutureUtil completableFutureUtil = ebCommoncodeBlockUtil.buildCompletableFuture();
                // The deletion names follow the pattern index-<viewId>-PC and
                // index-<viewId>-MOBILE; for view 42 they are index-42-PC and index-42-MOBILE,
                // each removed once with .js and once with .css.
                for (EbCommonCodeBlock codeBlock : codeBlockList) {
                    Long viewId = codeBlock.getViewId();
                    // A block with neither PC nor mobile code queues no deletes.
                    boolean isExistEcode = Util.isNotEmpty(codeBlock.getViewCode());
                    boolean isExistMobilecode = Util.isNotEmpty(codeBlock.getMobileCode());
                    String pcCodeFieldName = "index-" + viewId + "-PC";
                    String mobileCodeFieldName = "index-" + viewId + "-MOBILE";
                    //删除pc端js、css
                    if (isExistEcode) {
                        // Each lambda captures the current block, its name and oldAppEcodeId, and
                        // passes the block's creator to deleteCode.
                        completableFutureUtil.addRunnableFuture(() -> {
                            ebCommoncodeBlockUtil.deleteCode(pcCodeFieldName, oldAppEcodeId, user.getTenantKey(), codeBlock.getCreator(), ".js");
                        });
                        completableFutureUtil.addRunnableFuture(() -> {
                            ebCommoncodeBlockUtil.deleteCode(pcCodeFieldName, oldAppEcodeId, user.getTenantKey(), codeBlock.getCreator(), ".css");
                        });

                    }
                    //删除mobile js css
                    if (isExistMobilecode) {
                        completableFutureUtil.addRunnableFuture(() -> {
                            ebCommoncodeBlockUtil.deleteCode(mobileCodeFieldName, oldAppEcodeId, user.getTenantKey(), codeBlock.getCreator(), ".js");
                        });
                        completableFutureUtil.addRunnableFuture(() -> {
                            ebCommoncodeBlockUtil.deleteCode(mobileCodeFieldName, oldAppEcodeId, user.getTenantKey(), codeBlock.getCreator(), ".css");
                        });
                    }
                    // Runs once per block, after that block's delete tasks have been added.
                    completableFutureUtil.doAll();

                }
                // 2.移动
                for (EbCommonCodeBlock codeBlock : codeBlockList) {
                    // The second pass starts after the first loop ends. It builds a DTO with the
                    // view's own id and newAppId, leaving name, object and map null. setMove(true)
                    // makes getMove read true, and the listDao cache key for the view is deleted
                    // after each save.
                    EbCommonCodeBlockDto codeBlockDto = new EbCommonCodeBlockDto(codeBlock, codeBlock.getViewId(), null, null, null, user, newAppId);
                    codeBlockDto.setMove(true);
                    ebCommoncodeBlockUtil.saveOrUpdateAsynchronousProcess(codeBlockDto);
                    // 清除缓存
                    ebCache.del(CacheKeyPrefixEnum.listDao.getKey(codeBlock.getViewId()));
                }
            }
        }
        // This method returns null on every path, including after a successful move.
        return null;
    }

    /**
     * Maximum number of view ids sent to the DAO in one removeCodeBlock call.
     */
    private static final int BatchSize = 100;

    @Override
    public void removeCodeBlock(java.util.List<Long> viewIds, SimpleEmployee user) {
        // The ids are sent in slices of at most 100: for 250 ids the slices are [0,100), [100,200)
        // and [200,250). Each slice gets its own current timestamp.
        if (Util.isNotEmpty(viewIds)) {
            int totalSize = viewIds.size();
            for (int i = 0; i < totalSize; i += BatchSize) {
                java.util.List<Long> batchViewIds = viewIds.subList(i, Math.min(i + BatchSize, totalSize));
                if (Util.isNotEmpty(batchViewIds)) {
                    ebCommoncodeBlockDao.removeCodeBlock(batchViewIds, user.getTenantKey(), DateUtils.getCurrentTimestamp());
                }
            }
        }
    }
}

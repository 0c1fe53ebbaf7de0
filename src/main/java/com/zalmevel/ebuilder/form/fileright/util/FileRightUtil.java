/*
 * Supports file permission checks for form records and issues short-lived file tokens.
 * isDataRefFile decides whether a file belongs to a record. It gathers file ids from the record's
 * file and picture field values and from attachments on the record's comments, which
 * getCommentFiles reads page by page. The two token methods build a FileRight from comma-separated
 * settings keyed by form id. FileRightSecretKeyUtil signs it for two hours, with the record id or
 * form id as refKey.
 */
package com.zalmevel.ebuilder.form.fileright.util;

import com.zalmevel.basecommon.comment.service.NewCommonCommentService;
import com.zalmevel.basecommon.param.CommentQueryParam;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderFileRightConfig;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.fileright.PermissionCustomParam;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.comment.Comment;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 文件权限控制 工具类
 */
@Component
public class FileRightUtil {

    private final static Logger log = LoggerFactory.getLogger(FileRightUtil.class);

    @Autowired
    private DataDao dataDao;
    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private NewCommonCommentService newCommonCommentService;
    @Autowired
    private EbuilderFileRightConfig fileRightConfig;
    @Autowired
    private FileRightSecretKeyUtil fileRightSecretKeyUtil;

    /**
     * Token lifetime in hours, passed as creatorTtl to generateToken.
     */
    private static final Integer TOKEN_TTL = 2;

    /**
     * 判断单据上传文件是否属于当前单据
     */
    public boolean isDataRefFile(Long fileId, Map<String, Object> otherParam, SimpleEmployee user, PermissionCustomParam customParam, Long dataId, Long objId) {
        //表单id为空或小于0直接返回false
        if (Util.isEmpty(objId) || objId < 0) {
            return false;
        }

        boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        // Physical tables address detail values by the record id itself; other forms first map it
        // to a form data id for the user's tenant. The option ids of the returned details,
        // skipping null lists and empty options, are taken as the record's file ids.
        Long formDataId = isPhysicalTable ? dataId : dataDao.getFormDataId(user.getTenantKey(), dataId);

        //2.1 查询相关字段id
        List<Long> fieldIdList = getFieldIdList(objId, user, customParam, otherParam);
        //2.2 查询相关字段的控件值,根据formDataId与字段id批量查
        List<FormDataDetail> formDataDetails = Optional.ofNullable(formAPIService.listFormDataDetailByFormDataIdAndFieldIds(formDataId, fieldIdList, user)).orElse(new ArrayList<>());
        //2.3 汇总控件值中的文件id，判断是否包含当前文件
        Set<Long> refFileIds = formDataDetails.stream()
                .flatMap(detail -> Optional.ofNullable(detail.getDataOptions()).orElse(new ArrayList<>()).stream().filter(Util::isNotEmpty))
                .map(FormDataOption::getOptionId).map(Util::getLongValue).collect(Collectors.toSet());

        // Comments are looked up by the raw dataId, not the resolved formDataId.
        Set<Long> commentFiles = getCommentFiles(Collections.singleton(dataId), user.getTenantKey());

        // Example: a file found only as a comment attachment still returns true.
        return refFileIds.contains(fileId) || commentFiles.contains(fileId);
    }

    /**
     * 根据表Id获取表下评论关联的文件id集合
     *
     * @param formDataIds
     * @param tenantKey
     */
    public Set<Long> getCommentFiles(Set<Long> formDataIds, String tenantKey) {
        //查询评论
        Set<Long> temp = new HashSet<>();
        // Each id is queried separately, child comments included, in pages of 100; results are
        // read back from the same page object passed to pageQuery.
        for (Long formDataId : formDataIds) {
            CommentQueryParam queryParam = new CommentQueryParam();
            queryParam.setModule(EntityType.ebuilderform);
            Page<Comment> page = new Page<>(1, 100);
            queryParam.setTargetId(formDataId);
            queryParam.setQueryChildren(true);
            newCommonCommentService.pageQuery(queryParam, tenantKey, page);
            // A null first page skips the id; later pages are fetched only when the total exceeds
            // 100.
            if (page.getResult() != null) {
                //处理不为空的评论
                temp.addAll(handleCommentPage(page));
                // 查询大于100条的 (循环查询剩下的评论)
                if (page.getTotalCount() > 100L) {
                    Long totalCount = page.getTotalCount();
                    //判断当前数据是否需要进行分页展示
                    while (totalCount > (long) page.getPageNo() * page.getPageSize()) {
                        page.setPageNo(page.getPageNo() + 1);
                        newCommonCommentService.pageQuery(queryParam, tenantKey, page);
                        temp.addAll(handleCommentPage(page));
                    }

                }
            }

        }
        return temp;
    }

    private Set<Long> handleCommentPage(Page<Comment> page) {
        // Only comments with a non-null attachment list count. Their file ids are merged into a
        // set, so duplicates collapse, and a page with no such comment yields an empty set.
        List<Comment> fileComment = page.getResult().stream().filter(e -> e.getAttachments() != null).collect(Collectors.toList());
        //判断当前评论中关联的文件是否为空
        if (!CollectionUtils.isEmpty(fileComment)) {
            fileComment.forEach(e -> {
                e.getId();
                e.getAttachments().forEach(file -> {

                });

            });
            return fileComment.stream().flatMap(s -> s.getAttachments().stream()).map(FileObj::getFileid).collect(Collectors.toSet());
        }
        return Collections.emptySet();
    }

    /**
     * 获取关联的文件控件的jwt  token
     *
     * @param objId      表单模板id
     * @param dataId     单据id
     * @param employeeId 人员id
     */
    public String generateAssociationFileRightToken(Long objId, String dataId, Long employeeId) {
        //是否需要下载
        boolean needDownload = checkAssociationFileNeedDownload(objId);
        // Read is always granted and download only when configured for this form; the record id is
        // the refKey, so the token verifies only for the same employee and record.
        FileRight fileRight = new FileRight();
        fileRight.setFileRead(true);
        fileRight.setFileDownload(needDownload);
        return fileRightSecretKeyUtil.generateToken(dataId, employeeId, fileRight, TOKEN_TTL);
    }

    /**
     * 获取关于文件控件布局介绍的jwt  token，判断是否有权限拿这份布局介绍附件
     *
     * @param objId
     * @param employeeId
     * @return
     */
    public String generateCreateFileRightToken(String objId, Long employeeId) {
        // A missing preview setting counts as empty. Unless the setting is "all" in any case, it
        // must list the form, otherwise an empty string is returned.
        String createLayoutPreview = Optional.ofNullable(fileRightConfig.getCreateLayoutPreview()).orElse("");
        if (Util.isEmpty(objId)) {
            return "";
        }
        // Both sides are wrapped in commas so whole ids match: setting 5,123 becomes ,5,123, which
        // contains ,123, but not ,12,.
        if (!"all".equalsIgnoreCase(createLayoutPreview)) {
            //如果不包含当前表单id
            if (!fixStr(createLayoutPreview).contains(fixStr(objId))) {
                return "";
            }
        }
        // Only read is granted here, with the form id as refKey.
        FileRight fileRight = new FileRight();
        fileRight.setFileRead(true);
        return fileRightSecretKeyUtil.generateToken(objId, employeeId, fileRight, TOKEN_TTL);
    }

    private boolean checkAssociationFileNeedDownload(Long objId) {
        // The setting is split on commas. "ALL" or "all" opens download for every form; otherwise
        // the form id as text must equal one entry, so 101,202 allows 202. Any exception is logged
        // and means no download.
        try {
            if (Util.isEmpty(objId)) {
                return false;
            }
            String associationDownload = fileRightConfig.getAssociationDownload();
            Set<String> needQueryDownload = Arrays.stream(associationDownload.split(",")).collect(Collectors.toSet());
            //配置为全部放开
            if (needQueryDownload.contains("ALL") || needQueryDownload.contains("all")) {
                return true;
            }
            if (!needQueryDownload.contains(Util.null2String(objId))) {
                return false;
            }
            return true;
        } catch (Exception e) {
            log.error("check file download error:", e);
            return false;
        }
    }

    /**
     * 获取字段id  List
     */
    private List<Long> getFieldIdList(Long objId, SimpleEmployee user, PermissionCustomParam customParam, Map<String, Object> otherParam) {
        // 未指定字段时查询当前表下全部字段，过滤出文件控件
        List<Long> fieldIds;
        // A field id in the custom parameters limits the check to that one field. Otherwise all
        // fields of the form are read and only file or picture components are kept, with an empty
        // list if the DAO returns null.
        String fieldId = customParam.getFieldId();

        if (Util.isEmpty(fieldId)) {
            List<Field> allFields = Optional.ofNullable(fieldPublicDao.getAllFieldsByObjId(objId, user)).orElse(new ArrayList<>());
            //过滤获取文件控件字段id
            fieldIds = allFields.stream().filter(s -> ComponentKeyAndDesc.isFileOrPicField(s.getComponentKey()))
                    .map(Field::getId).collect(Collectors.toList());
        } else {
            fieldIds = Collections.singletonList(Util.getLongValue(fieldId));
        }

        return fieldIds;
    }

    /**
     * 分割符处理
     *
     * @param str
     */
    private static String fixStr(Object str) {
        // The argument is concatenated as text, so a null becomes ",null,".
        return "," + str + ",";
    }

}

/*
 * Narrows what the "archives" packing type exports to the chosen forms and their related rows.
 * resetWhereConditon rebuilds ArchivesConfig from the context's exConfig. It then sets the where
 * conditions of the ebdf_obj and ebdf_button_esb export configs to an IN list of the chosen object
 * ids. The third-party tables listed in thirdPartyTableMap get fixed conditions that select rows
 * by $ebdf_obj.id$ and by deletion flags.
 */
package com.zalmevel.ebuilder.form.archivescopy.handle;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPrePackingServiceContext;
import com.zalmevel.ebuilder.form.common.entity.copyform.ArchivesConfig;
import com.zalmevel.ebuilder.form.common.entity.copyform.ChangeConditionTableItem;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyTableEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @ClassName: ArchivesCopyHandle4Packing
 * @Description: 归档复制的打包处理流程
 **/
@Component
public class ArchivesCopyHandle4Packing {

    private static final Logger log = LoggerFactory.getLogger(ArchivesCopyHandle4Packing.class);
    // 需要修改where条件中的表
    private static final List<ChangeConditionTableItem> CHANGE_OBJID_CONDITIONSQL_TABLELIST= new ArrayList<>();

    static {
        // Each item pairs a table with the column that is compared against the chosen object ids.
        CHANGE_OBJID_CONDITIONSQL_TABLELIST.add(new ChangeConditionTableItem("ebdf_obj","id"));
        CHANGE_OBJID_CONDITIONSQL_TABLELIST.add(new ChangeConditionTableItem("ebdf_button_esb","source_id"));

    }

    // 需要添加where条件的第三方一套数据的表/视图
    private static final HashMap<String,String> thirdPartyTableMap=new HashMap(){
        {
            // Each condition selects rows through the $ebdf_obj.id$ placeholder plus deletion
            // flags; only ebdf_list also accepts a null isdelete.
            this.put(ThirdPartyTableEnum.ebdf_list.name(),"obj_id in $ebdf_obj.id$ and delete_type=0 and (isdelete=0 or isdelete is null)");
            this.put(ThirdPartyTableEnum.ebdf_button.name(),"obj_id in $ebdf_obj.id$ and delete_type=0");
            this.put(ThirdPartyTableEnum.ebdf_data_association.name(),"obj_Id in $ebdf_obj.id$ and delete_type=0");
            this.put(ThirdPartyTableEnum.ebdf_permission.name(),"belong_id in $ebdf_obj.id$ and delete_type=0");
            this.put(ThirdPartyTableEnum.ebdf_markset.name(),"obj_id in $ebdf_obj.id$ and delete_type=0 ");

        }
    };

    /**
     * Changes the export configs in place; it returns nothing and does nothing for types other
     * than "archives".
     */
    public void resetWhereConditon(EbPrePackingServiceContext ebPrePackingServiceContext){
        if (!"archives".equals(ebPrePackingServiceContext.getIetype())) {
            return;
        }
        // 把exConfig重新转化为ArchivesConfig

        List<ExportConfig> exportConfigs = ebPrePackingServiceContext.getExportConfigs();
        JSONObject configJsonObj = new JSONObject(ebPrePackingServiceContext.getExConfig());
        ArchivesConfig archivesConfig = configJsonObj.toJavaObject(ArchivesConfig.class);
        log.info("archivescopy:packing:config:{}",configJsonObj.toJSONString());

        // 需要将表单id替换
        String formIDSql = archivesConfig.getForms().stream()
                .map(s -> s.getObjId() + "")
                .collect(Collectors.joining(","));
        //修改where.condition为复制的表单id
        for (ChangeConditionTableItem changeConditionTableItem : CHANGE_OBJID_CONDITIONSQL_TABLELIST) {
            //在导出配置中寻找表名对应的item并修改
            for (ExportConfig exportConfig : exportConfigs) {
                String tableName = exportConfig.getTableName();
                if (changeConditionTableItem.getTableName().equals(tableName)) {
                    // For forms with objIds 11 and 12, formIDSql is "11,12" and the condition
                    // becomes "id in( 11,12 )".
                    exportConfig.setWhereCondition(String.join(" ",changeConditionTableItem.getConditionColumn(),"in(",formIDSql,")"));
                    // Only the first export config with this table name is changed.
                    break;

                }
            }
        }

        // 设置第三方表从数据库里面取数据的条件
        int size = thirdPartyTableMap.size();
        // size counts the map entries still to be applied, so the loop ends early once that many
        // configs have been updated.
        for (ExportConfig exportConfig : exportConfigs) {

            String tableName = exportConfig.getTableName();
            String whereCondition = thirdPartyTableMap.get(tableName);
            // Tables missing from the map give a null condition and keep their where condition.
            if (!Util.isNotEmpty(whereCondition)) {
                continue;
            }
            exportConfig.setWhereCondition(whereCondition);
            if (--size==0) {
                break;
            }
        }
        log.info("archivescopy:packing:表单id：{}",archivesConfig.getForms());
    }


}

/*
 * Runs the registered ConditionConverter instances against one FilterParamsDto and folds their
 * outputs into one FilterOutputDto. On the first doFilter call, the converter list is fetched from
 * PluginAdviceManager under the ConverterChain class key, then cached in a field. Each converter
 * writes into a fresh output object. The chain merges the condition trees and the group-condition
 * trees into two separate accumulators and keeps the last non-empty esb condition. For a grouped
 * dataset the two merged trees swap places in the result.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter;

import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util.ConverterUtil;
import com.zalmevel.ebuilder.coms.sdk.core.config.PluginAdviceManager;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ConverterChain {

    private static final Logger log = LoggerFactory.getLogger(ConverterChain.class);

    /**
     * Null until initFilterChain loads it; after that every doFilter call reuses the same list.
     */
    private List<ConditionConverter> filters;

    /**
     * The second null check inside the class-level lock stops a thread that waited on the lock
     * from fetching and reassigning the list again.
     */
    void initFilterChain(){
        //加载列表
        if(filters==null) {
            synchronized (ConverterChain.class) {
                if (filters == null) {
                    filters = (List) PluginAdviceManager.getObjectItem(ConverterChain.class);
                }
            }
        }
    }

    public FilterOutputDto doFilter(FilterParamsDto filterParamsDto){
        initFilterChain();
        ConditionTreeDto baseConditionTreeDto=null;
        ConditionTreeDto baseGroupConditionTreeDto=null;
        FilterOutputDto result=new FilterOutputDto();
        NestedStopWatch stopWatch = filterParamsDto.getStopWatch();
        // Converters run in the order the list holds; getOrder is not consulted here.
        for (ConditionConverter filter : filters) {
            FilterOutputDto filterOutputDto=new FilterOutputDto();
            NestedStopWatch.start(stopWatch, "条件转换器:" + filter.getClass().getSimpleName());
            filter.doConvert(filterParamsDto, filterOutputDto);
            NestedStopWatch.stop(stopWatch);
            String esbCondition=filterOutputDto.getEsbCondition();
            // Group trees and plain trees go into separate accumulators so each keeps its own
            // merge history until the final slot choice.
            baseGroupConditionTreeDto =mergeConditionTreeDto(baseGroupConditionTreeDto,filterOutputDto.getGroupConditionDto());
            baseConditionTreeDto=mergeConditionTreeDto(baseConditionTreeDto,filterOutputDto.getConditionTreeDto());
            // A later non-empty esb condition overwrites an earlier one, so the last converter
            // that sets one wins; an empty one leaves the previous value.
            if(Util.isNotEmpty(esbCondition)){
                result.setEsbCondition(esbCondition);
            }

        }
        // For a grouped dataset the merged group tree becomes the main condition and the merged
        // plain tree becomes the group condition.
        result.setConditionTreeDto(filterParamsDto.isDataSetGroup()?baseGroupConditionTreeDto :baseConditionTreeDto);
        result.setGroupConditionDto(filterParamsDto.isDataSetGroup()?baseConditionTreeDto :baseGroupConditionTreeDto);
        return result;
    }


    /**
     * Null-safe merge: if either side is null, the other is returned unchanged. For example, tree
     * A followed by null stays A. Otherwise the newer tree goes to ConverterUtil as the first
     * argument and the accumulated tree as the second.
     */
    private static ConditionTreeDto mergeConditionTreeDto(ConditionTreeDto condition1, ConditionTreeDto condition2) {
        if (condition1 == null) {
            return condition2;
        } else if (condition2 == null) {
            return condition1;
        } else {
            return ConverterUtil.mergeConditionTreeToMainDto(condition2, condition1);
        }
    }
}

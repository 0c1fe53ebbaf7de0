/*
 * Holds one instance of each component mapping implementation in a static map keyed by component
 * type string, filled once when the class loads, and hands them out by type. A lookup for an
 * unregistered type returns null, and callers treat that as a component with no mapping.
 */
package com.zalmevel.ebuilder.coms.ei.reffields;

import com.zalmevel.ebuilder.coms.ei.reffields.impl.DataDetail;
import com.zalmevel.ebuilder.coms.ei.reffields.impl.EbCommentLog;
import com.zalmevel.ebuilder.coms.ei.reffields.impl.EbDataDetail;
import com.zalmevel.ebuilder.coms.ei.reffields.impl.EbOperArea;
import com.zalmevel.ebuilder.coms.ei.reffields.impl.EbRelateMatter;
import com.zalmevel.ebuilder.coms.ei.reffields.impl.NList;
import com.zalmevel.ebuilder.coms.ei.reffields.impl.SearchGlobal;
import com.zalmevel.ebuilder.coms.ei.reffields.impl.SimpleText;
import com.zalmevel.ebuilder.coms.ei.reffields.impl.StatsCard;
import com.zalmevel.ebuilder.coms.ei.reffields.impl.Steps;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName ComponentMappingFactory
 * @Description 获取组建的实现Impl
 **/
public class ComponentMappingFactory {

    /**
     * Keys are literal strings compared against LayoutComponentEntity.getType(). They are written
     * out here rather than taken from each implementation's type(), and nothing here checks that
     * the two agree.
     */
    private static final Map<String, ComponentMapping> componentMappingImplSet = new HashMap<>();


    static {
        init();
    }

    /**
     * Returns null for a null or unregistered type. Every call returns the same instance, so an
     * implementation is shared by all callers.
     */
    public static ComponentMapping getImpl(String type){
        return componentMappingImplSet.get(type);
    }

    /**
     * Supporting a new component type takes one put here. A repeated key would replace the earlier
     * instance.
     */
    private static void init(){
        componentMappingImplSet.put("Steps", new Steps());

        componentMappingImplSet.put("DataDetail", new DataDetail());
        componentMappingImplSet.put("EbDataDetail", new EbDataDetail());
        componentMappingImplSet.put("EbCommentLog", new EbCommentLog());
        componentMappingImplSet.put("EbOperArea", new EbOperArea());
        componentMappingImplSet.put("EbRelateMatter", new EbRelateMatter());
        componentMappingImplSet.put("SimpleText", new SimpleText());
        componentMappingImplSet.put("StatsCard", new StatsCard());
        componentMappingImplSet.put("NList", new NList());
        componentMappingImplSet.put("SearchGlobal", new SearchGlobal());
    }


}

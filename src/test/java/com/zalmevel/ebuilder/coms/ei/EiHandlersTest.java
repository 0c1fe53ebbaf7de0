/*
 * Tests for the export-import handlers, each building components from JSON and checking what a
 * handler derives from them. One test covers the app links a chart handler collects. Two test how
 * the reference field manager groups referenced fields by page dataset, and one checks the path a
 * list field mapping records. The last test covers the props the layout index writes for
 * components and page datasets. Only the index handler comes from the Spring context; the chart
 * handler is looked up by type name, and the other classes are called statically or built with
 * new.
 */
package com.zalmevel.ebuilder.coms.ei;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentPropEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageDatasetEntity;
import com.zalmevel.ebuilder.coms.ei.dto.EbAppLinkDto;
import com.zalmevel.ebuilder.coms.ei.handler.AbstractComponentHandler;
import com.zalmevel.ebuilder.coms.ei.handler.chart.Bar;
import com.zalmevel.ebuilder.coms.ei.index.LayoutComponentIndexHandler;
import com.zalmevel.ebuilder.coms.ei.reffields.RefFieldManager;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.FieldMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.MappingInfoDto;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.RefQueryParams;
import com.zalmevel.ebuilder.coms.ei.reffields.impl.NList;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.FieldMapping;
import com.zalmevel.ebuilder.coms.ei.util.ComsHandlerUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Rules of the component export-import handlers: chart handlers, reference fields, layout component index. */
@SpringBootTest
class EiHandlersTest {

    /**
     * Injected bean used only by the layout index test.
     */
    @Autowired
    private LayoutComponentIndexHandler indexHandler;

    /**
     * Wraps a component as the id/config map the chart handler exports from. The config stays a
     * raw JSON string, not a parsed map.
     */
    private static Map<String, Object> component(String id, String config) {
        Map<String, Object> c = new HashMap<>();
        c.put("id", id);
        c.put("config", config);
        return c;
    }

    @Test
    void chartHandlerLinksEachFormOrListedLogicDatasetOnceAndSkipsADatasetWithoutId() {
        // The handler is found by the component type name, and the instanceof check makes sure
        // "Bar" resolves to the Bar handler.
        AbstractComponentHandler bar = ComsHandlerUtil.getHandler("Bar");
        assertTrue(bar instanceof Bar);
        EbAppLinkDto dto = new EbAppLinkDto();
        // Keys a and b carry the same FORM dataset 5, and key c carries a LOGIC dataset 6 in group
        // "other". Exactly one link is expected, so the repeated dataset counts once and dataset 6
        // adds none. That link carries the component id c1 as its data.
        bar.fillEbAppLinkDtoByExport(component("c1", "{\"a\":{\"dataset\":{\"id\":\"5\",\"type\":\"FORM\",\"groupId\":\"g\"}},"
                + "\"b\":{\"dataset\":{\"id\":\"5\",\"type\":\"FORM\",\"groupId\":\"g\"}},"
                + "\"c\":{\"dataset\":{\"id\":\"6\",\"type\":\"LOGIC\",\"groupId\":\"other\"}}}"), dto, "ebuilder");
        assertEquals(1, dto.getSourceLinks().size());
        assertEquals("5", dto.getSourceLinks().get(0).getTableId());
        assertEquals("c1", dto.getSourceLinks().get(0).getData());

        EbAppLinkDto none = new EbAppLinkDto();
        // A dataset without an id gives no source link. The page appid nested three lists deep
        // under eventGroup is expected to give one custom link id.
        bar.fillEbAppLinkDtoByExport(component("c2", "{\"a\":{\"dataset\":{\"type\":\"FORM\"}},"
                + "\"eventGroup\":[[[{\"page\":{\"appid\":\"9\"}}]]]}"), none, "ebuilder");
        assertTrue(none.getSourceLinks().isEmpty());
        assertEquals(1, none.getCustomLinkIds().size());
    }

    @Test
    void referenceFieldsAreGroupedPerDatasourceWithTheirPlacesJoined() {
        LayoutComponentEntity list = new LayoutComponentEntity();
        list.setId("n1");
        list.setType("NList");
        // The same field "amount" appears under both listField and tableField of the list. Its
        // text here is "Amount", while the datasource calls it "Sum".
        list.setConfigMap(JSON.parseObject("{\"name\":\"L\",\"dataset\":{\"id\":\"o1\"},"
                + "\"listField\":[{\"name\":\"amount\",\"text\":\"Amount\",\"objId\":\"o1\"}],"
                + "\"tableField\":[{\"name\":\"amount\",\"objId\":\"o1\"}]}"));
        // The datasource id o1 equals the dataset and objId of the list, which links the list's
        // fields to page dataset d1.
        Map<String, Object> pageDataset = JSON.parseObject("{\"id\":\"d1\",\"name\":\"d1\",\"datasource\":{\"id\":\"o1\","
                + "\"fields\":[{\"name\":\"amount\",\"text\":\"Sum\"}]}}");
        List<MappingInfoDto> mappings = RefFieldManager.getMappings(RefQueryParams.builder()
                .datasets(new ArrayList<>(Arrays.asList(pageDataset))).comps(new ArrayList<>(Arrays.asList(list))).build());

        // There is one mapping for the one page dataset and one field entry for both places. The
        // show name comes from the component's text, not the datasource's "Sum". The index
        // description joins the two places with "; ".
        assertEquals(1, mappings.size());
        List<FieldMappingDto> fields = mappings.get(0).getFieldMappings();
        assertEquals(1, fields.size());
        assertEquals("amount", fields.get(0).getFieldName());
        assertEquals("Amount", fields.get(0).getFieldShowName());
        assertTrue(fields.get(0).getIndexDesc().contains("; "));
    }

    @Test
    void listFieldMappingsKeepTheirPlaceInTheConfig() {
        LayoutComponentEntity list = new LayoutComponentEntity();
        list.setConfigMap(JSON.parseObject("{\"dataset\":{\"id\":\"o1\"},\"listField\":[{\"name\":\"a\"},{\"name\":\"b\"}]}"));
        List<FieldMapping> fields = new NList().getMapping(list).getFieldMappings();
        // Each mapping records its JSON path, so the second listField entry is "$.listField[1]".
        assertEquals("$.listField[1]", fields.get(1).getIndex());
    }

    @Test
    void referenceFieldsOfADatasetNotOnThePageAreLeftOut() {
        LayoutComponentEntity text = new LayoutComponentEntity();
        text.setId("s1");
        text.setType("SimpleText");
        // The text references {other.f1}, which names no dataset on this page (its only dataset is
        // d1).
        text.setConfigMap(JSON.parseObject("{\"name\":\"T\",\"content\":\"<span data-type=\\\"dataset\\\" data-val=\\\"{other.f1}\\\">{other.f1}</span>\"}"));
        Map<String, Object> pageDataset = JSON.parseObject("{\"id\":\"d1\",\"name\":\"d1\",\"datasource\":{\"id\":\"o1\"}}");
        List<MappingInfoDto> mappings = RefFieldManager.getMappings(RefQueryParams.builder()
                .datasets(new ArrayList<>(Arrays.asList(pageDataset))).comps(new ArrayList<>(Arrays.asList(text))).build());

        // The page dataset still gets its mapping entry, but the field of the unknown dataset is
        // dropped, leaving it empty.
        assertEquals(1, mappings.size());
        assertTrue(mappings.get(0).getFieldMappings().isEmpty());
    }

    @Test
    void layoutIndexRecordsDatasetsOfComponentsAndPageDatasetsWithASource() {
        LayoutComponentEntity comp = new LayoutComponentEntity();
        comp.setId("k1");
        comp.setType("Bar");
        comp.setConfigMap(JSON.parseObject("{\"dataset\":{\"id\":\"5\",\"type\":\"FORM\"}}"));
        PageDatasetEntity withSource = new PageDatasetEntity();
        withSource.setId(11L);
        withSource.setDatasource("{\"id\":\"77\"}");
        PageDatasetEntity withoutSource = new PageDatasetEntity();
        withoutSource.setId(12L);

        // Components and page datasets go in one list. The component's dataset gives the key
        // "FORM~dataset_id" with value 5. The datasource JSON of page dataset 11 gives
        // "PAGE_DATASET" with value 77. Page dataset 12 has no datasource and adds nothing, which
        // makes two props.
        List<LayoutComponentPropEntity> props = indexHandler.getProps(Arrays.asList(comp, withSource, withoutSource), 1L, "t1", BelongModule.EB_PAGE);
        Map<String, String> byComp = new HashMap<>();
        // Keys are "compId:propKey", so a page dataset's numeric id stands where a component id
        // would.
        props.forEach(p -> byComp.put(p.getCompId() + ":" + p.getPropKey(), p.getPropValue()));
        assertEquals("5", byComp.get("k1:FORM~dataset_id"));
        assertEquals("77", byComp.get("11:PAGE_DATASET"));
        assertEquals(2, props.size());
    }
}

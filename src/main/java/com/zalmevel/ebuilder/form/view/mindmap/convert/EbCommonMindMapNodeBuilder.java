/*
 * Converts a raw node-detail map into mind-map DTOs for the root node, generic nodes and "normal"
 * nodes. builder must be called first, because every generate method reads the map it stores; it
 * returns the same instance so the calls can be chained. Each value is read from the map through
 * EbCommonMindMapDataUtil.toJSONString, and dataset and actions are then parsed with Gson into
 * EbCommonViewDataSetDto and JSONArray. The create variants reuse the copy methods with a null id
 * and then replace it with a freshly generated id. Because the instance holds the map, the last
 * builder call decides what every later generate call reads.
 */
package com.zalmevel.ebuilder.form.view.mindmap.convert;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.base.entity.dto.EbCommonViewDataSetDto;
import com.zalmevel.ebuilder.form.view.mindmap.entity.dto.EbCommonViewMindMapNodeDto;
import com.zalmevel.ebuilder.form.view.mindmap.entity.dto.EbCommonViewMindMapNormalNodeDto;
import com.zalmevel.ebuilder.form.view.mindmap.entity.dto.EbCommonViewMindMapRootDto;
import com.zalmevel.ebuilder.form.view.mindmap.utils.EbCommonMindMapDataUtil;

import java.util.Map;

public class EbCommonMindMapNodeBuilder {
    /**
     * This is the only state; it is null until builder is called, so calling a generate method
     * first throws on the map lookup.
     */
    private Map<String, Object> nodeDetail;

    public EbCommonMindMapNodeBuilder builder(Map<String, Object> nodeDetail) {
        this.nodeDetail = nodeDetail;
        return this;
    }

    public EbCommonViewMindMapRootDto generateRootDto() {
        // 0 is passed to Util.getIntValue as the fallback depth for when the stored value cannot
        // be read as an integer.
        int defaultExpendDepth = Util.getIntValue(EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("defaultExpendDepth")), 0);
        String name = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("name"));
        // Boolean.parseBoolean yields true only for the text "true" in any letter case; any other
        // text, or null, gives false and hides the root.
        boolean isShowRoot = Boolean.parseBoolean(EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("isShowRoot")));
        // Actions pass through text and are parsed by Gson into a fastjson JSONArray, so the
        // result has the structure of the stored action list.
        JSONArray actions = new Gson().fromJson(EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("actions")), JSONArray.class);

        EbCommonViewMindMapRootDto rootDto = new EbCommonViewMindMapRootDto();
        // The fixed id "root_" and empty pid mark this DTO as the tree top that other nodes' pid
        // values can point to.
        rootDto.setId("root_");
        rootDto.setPid("");
        rootDto.setDefaultExpendDepth(defaultExpendDepth);
        rootDto.setName(name);
        rootDto.setIsShowRoot(isShowRoot);
        rootDto.setActions(actions);
        return rootDto;
    }

    /**
     * oldId is copied into the DTO unchanged, which keeps an existing node's id on update; a null
     * here is later replaced by generateCreateNodeDto.
     */
    public EbCommonViewMindMapNodeDto generateNodeDto(String oldId) {
        String pid = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("pid"));
        String name = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("name"));
        // The dataset is bound to EbCommonViewDataSetDto, while show fields, filter and sort stay
        // as JSON text for later consumers to parse.
        EbCommonViewDataSetDto dataSet = new Gson().fromJson(EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("dataset")), EbCommonViewDataSetDto.class);
        String showFields = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("showFields"));
        String dataFilter = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("dataFilter"));
        String dataSort = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("dataSort"));
        String supField = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("supField"));
        JSONArray actions = new Gson().fromJson(EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("actions")), JSONArray.class);

        EbCommonViewMindMapNodeDto nodeDto = new EbCommonViewMindMapNodeDto();
        nodeDto.setId(oldId);
        nodeDto.setPid(pid);
        nodeDto.setName(name);
        nodeDto.setShowFields(showFields);
        nodeDto.setDataset(dataSet);
        nodeDto.setDataFilter(dataFilter);
        nodeDto.setDataSort(dataSort);
        nodeDto.setSupField(supField);
        nodeDto.setActions(actions);
        return nodeDto;
    }

    public EbCommonViewMindMapNodeDto generateCreateNodeDto() {
        // A new node reuses the full field copy, and the generated long id is turned into a string
        // by concatenation because DTO ids are strings.
        EbCommonViewMindMapNodeDto nodeDto = this.generateNodeDto(null);
        nodeDto.setId(IdGenerator.generate() + "");
        return nodeDto;
    }

    /**
     * This builds the same fields as generateNodeDto and adds curnodeField and supnodeField, which
     * the generic node DTO does not carry.
     */
    public EbCommonViewMindMapNormalNodeDto generateNormalNodeDto(String oldId) {
        String pid = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("pid"));
        String name = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("name"));
        EbCommonViewDataSetDto dataset = new Gson().fromJson(EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("dataset")), EbCommonViewDataSetDto.class);
        String showFields = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("showFields"));
        String dataFilter = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("dataFilter"));
        String dataSort = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("dataSort"));
        String supField = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("supField"));
        JSONArray actions = new Gson().fromJson(EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("actions")), JSONArray.class);
        // These two fields are read only here, so the generic node methods ignore them even when
        // the map contains them.
        String curnodeField = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("curnodeField"));
        String supnodeField = EbCommonMindMapDataUtil.toJSONString(nodeDetail.get("supnodeField"));

        EbCommonViewMindMapNormalNodeDto normalNodeDto = new EbCommonViewMindMapNormalNodeDto();
        normalNodeDto.setId(oldId);
        normalNodeDto.setPid(pid);
        normalNodeDto.setName(name);
        normalNodeDto.setShowFields(showFields);
        normalNodeDto.setDataset(dataset);
        normalNodeDto.setDataFilter(dataFilter);
        normalNodeDto.setDataSort(dataSort);
        normalNodeDto.setSupField(supField);
        normalNodeDto.setActions(actions);
        normalNodeDto.setSupnodeField(supnodeField);
        normalNodeDto.setCurnodeField(curnodeField);
        return normalNodeDto;
    }

    /**
     * As with generateCreateNodeDto, the null id set during the copy is overwritten with a newly
     * generated id, so callers always get a fresh identifier.
     */
    public EbCommonViewMindMapNormalNodeDto generateCreateNormalNodeDto() {
        EbCommonViewMindMapNormalNodeDto normalNodeDto = this.generateNormalNodeDto(null);
        normalNodeDto.setId(IdGenerator.generate() + "");
        return normalNodeDto;
    }
}

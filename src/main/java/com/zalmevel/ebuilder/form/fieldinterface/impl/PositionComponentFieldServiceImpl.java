/*
 * Maps a position field, kept as an address column plus longitude and latitude columns, onto the
 * form field service contract. The static helpers derive the three column names from one field
 * name: the name itself, then name + "_long" and name + "_lat". getlistComponentSql4Detail and
 * buildAllFileName join those names into a select list. getPhysicalMindDatas works the other way,
 * reading the three values out of one data row into an address/longitude/latitude map. The list,
 * resource usage, mind and list component methods other than these return null or do nothing.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl;

import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.IFieldService4ComplexField;
import com.zalmevel.ebuilder.form.fieldinterface.bean.FieldSqlBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListComponentBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.MindBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsFieldSerivice;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component("fieldServiceImpl4PositionComponent")
public class PositionComponentFieldServiceImpl extends AbsFieldSerivice implements IFieldService4ComplexField {

    @Override
    public String getComponentKey() {
        return ComponentKeyAndDesc.PositionComponent.getComponentKey();
    }

    @Override
    public List<String> getListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        return null;
    }

    @Override
    public Map<String, List<?>> getResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        return null;
    }




    @Override
    public void getPhysicalListComponentData4Detail(ListComponentBean bean) {
    }

    @Override
    public Object getPhysicalListComponentData(ListComponentBean componentBean) {

        return null;
    }

    @Override
    public String getlistComponentSql4Detail(FieldSqlBean fieldSqlBean){
        // Example: field name "pos" gives the detail column list "pos,pos_long,pos_lat", with no
        // table alias and no trailing comma.
        String fieldColumnName=fieldSqlBean.getFieldName();
        //address, longitude and latitude columns
        fieldColumnName=buildAddrFieldName(fieldColumnName)+","+buildLongItudeFieldName(fieldColumnName)+","+buildLatitudeFieldName(fieldColumnName);
        return fieldColumnName;
    }

    @Override
    public Map<String, Object> getMindDatas(MindBean bean) {
        return null;
    }

    @Override
    public Map<String, Object> getPhysicalMindDatas(MindBean bean) {
        Map<String, Object> data = bean.getData();
        String tempFieldId = bean.getTempFieldId();
        // Keys are looked up case-insensitively, so the reads below match regardless of the case
        // of the row's column names.
        Map<String, Object> caseInsensitiveMap = EbuilderDBUtil.getCaseInsensitiveMap(data);
        // Drops the first five characters of the temp field id and appends the rest to LONGITUDE_
        // and LATITUDE_, while the address is read under the full temp field id. Example: a
        // five-character prefix followed by "c1" gives the keys LONGITUDE_c1 and LATITUDE_c1.
        String realPositionFieldColumn=tempFieldId.substring(5);
        // Missing columns are passed through Util.null2String rather than left as raw nulls in the
        // result map.
        String address = Util.null2String(caseInsensitiveMap.get(tempFieldId));
        String longitude = Util.null2String(caseInsensitiveMap.get("LONGITUDE_"+realPositionFieldColumn));
        String latitude = Util.null2String(caseInsensitiveMap.get("LATITUDE_"+realPositionFieldColumn));
       Map<String ,Object> content= MapUtil.constructMap("address",address,"longitude",longitude,"latitude",latitude);
       return content;
    }

    @Override
    public Object getListComponentData(ListComponentBean bean) {
        return null;
    }



    public static String buildLongItudeFieldName(String fieldName){
        return fieldName+"_long";
    }

    public static String buildLatitudeFieldName(String fieldName){
        return  fieldName+"_lat";
    }
    public static String buildAddrFieldName(String fieldName){
        return fieldName;
    }
    /**
     * No alias and no trailing comma: "pos" gives "pos,pos_long,pos_lat".
     */
    public static String buildAllFileName(String rawfieldName){
        return buildAllFileName(rawfieldName,"",false);
    }

    /**
     * With an alias the list always ends in a comma: ("pos", "t") gives
     * "t.pos,t.pos_long,t.pos_lat,".
     */
    public static String buildAllFileName(String rawFieldName,String tableAlias){
        return buildAllFileName(rawFieldName,tableAlias,true);
    }

    /**
     * Returns null if either argument is null. An empty alias adds no prefix, and a dot is
     * appended only when the alias lacks one, so "t" and "t." both yield columns prefixed with
     * "t.".
     */
    public static String buildAllFileName(String rawFieldName,String tableAlias,boolean hasEndComma){
        if(rawFieldName==null || tableAlias==null){
            return null;
        }
        if(!"".equals(tableAlias) && !tableAlias.endsWith(".")){
            tableAlias+=".";
        }
        StringBuilder sb=new StringBuilder();
        sb.append(tableAlias).append(buildAddrFieldName(rawFieldName)).append(",");
        sb.append(tableAlias).append(buildLongItudeFieldName(rawFieldName)).append(",");
        sb.append(tableAlias).append(buildLatitudeFieldName(rawFieldName));
        if(hasEndComma){
            sb.append(",");
        }
        return sb.toString();
    }

}

/*
 * Holds the payload for saving form data remotely: a user id plus a datajson tree whose datas part
 * carries the mainTable field values and the operationinfo options, and whose header carries objId
 * and tenantKey. Every nested object is created when its parent is, so a fresh instance can be
 * filled by chaining getters without null checks.
 */
package com.zalmevel.ebuilder.form.remote.pojo.dto;

import java.util.HashMap;
import java.util.Map;

public class EbCommonEsceneRemoteSaveFormDataDto {


    public static class DataJson {
        private Datas datas = new Datas();
        private Header header = new Header();

        public static class Datas {
            /**
             * A HashMap, so insertion order is not kept; getMainTable hands out this same map, and
             * puts through it change the DTO directly.
             */
            private Map<String,Object> mainTable = new HashMap<>();

            /**
             * doAction and optionNoFindIgnore are plain strings with no default, so both read null
             * until set.
             */
            public static class OperationInfo {
                private String doAction;
                private String optionNoFindIgnore;

                public OperationInfo() {

                }

                public String getDoAction() {
                    return doAction;
                }

                public void setDoAction(String doAction) {
                    this.doAction = doAction;
                }

                public String getOptionNoFindIgnore() {
                    return optionNoFindIgnore;
                }

                public void setOptionNoFindIgnore(String optionNoFindIgnore) {
                    this.optionNoFindIgnore = optionNoFindIgnore;
                }
            }

            private OperationInfo operationinfo = new OperationInfo();

            public Datas() {

            }

            public Map<String,Object> getMainTable() {
                return mainTable;
            }

            /**
             * Replaces the reference rather than copying entries; passing null undoes the eager
             * creation and makes later getMainTable().put calls fail.
             */
            public void setMainTable(Map<String,Object> mainTable) {
                this.mainTable = mainTable;
            }

            public OperationInfo getOperationinfo() {
                return operationinfo;
            }

            public void setOperationinfo(OperationInfo operationinfo) {
                this.operationinfo = operationinfo;
            }
        }

        public static class Header {
            /**
             * objId and tenantKey start null; only the container objects get eager defaults.
             */
            private Long objId;
            private String tenantKey;

            public Header() {

            }

            public Long getObjId() {
                return objId;
            }

            public void setObjId(Long objId) {
                this.objId = objId;
            }

            public String getTenantKey() {
                return tenantKey;
            }

            public void setTenantKey(String tenantKey) {
                this.tenantKey = tenantKey;
            }
        }

        public DataJson() {

        }

        public Datas getDatas() {
            return datas;
        }

        public void setDatas(Datas datas) {
            this.datas = datas;
        }

        public Header getHeader() {
            return header;
        }

        public void setHeader(Header header) {
            this.header = header;
        }
    }

    /**
     * Created eagerly like the nested objects, while userid stays null until set.
     */
    private DataJson datajson = new DataJson();
    private String userid;


    public EbCommonEsceneRemoteSaveFormDataDto() {

    }

    public DataJson getDatajson() {
        return datajson;
    }

    public void setDatajson(DataJson datajson) {
        this.datajson = datajson;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}

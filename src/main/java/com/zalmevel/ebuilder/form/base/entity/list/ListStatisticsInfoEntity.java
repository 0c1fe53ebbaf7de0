/*
 * One statistics item configured for a list: its name, type, field, condition, format and display
 * settings, plus a nested description of a join. The join is made of JoinFieldEntity, which holds
 * a join type, a JoinObjEntity and a list of join-field entries. Instance initializers mean a new
 * item has a non-null joinField, and a new JoinFieldEntity has a non-null joinObj and an empty
 * joinFields list. The setters can still replace any of these with null.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ListStatisticsInfoEntity implements Serializable {

    /**
     * Describes the join for a statistics item: the joined object, the join type and the
     * join-field entries.
     */
    public static class JoinFieldEntity implements Serializable {

        private JoinObjEntity joinObj;
        private String        joinType;
        private List<ListStatisticsJoinFieldInfoEntity> joinFields;

        {
            joinObj    = new JoinObjEntity();
            // Collections.emptyList() returns an immutable list. Calling add on the result of
            // getJoinFields throws UnsupportedOperationException until setJoinFields supplies a
            // mutable list.
            joinFields = Collections.emptyList();
        }

        public JoinObjEntity getJoinObj() {
            return joinObj;
        }

        public void setJoinObj(JoinObjEntity joinObj) {
            this.joinObj = joinObj;
        }

        public String getJoinType() {
            return joinType;
        }

        public void setJoinType(String joinType) {
            this.joinType = joinType;
        }

        public List<ListStatisticsJoinFieldInfoEntity> getJoinFields() {
            return joinFields;
        }

        public void setJoinFields(List<ListStatisticsJoinFieldInfoEntity> joinFields) {
            this.joinFields = joinFields;
        }
    }

    /**
     * Names the joined object by id and content.
     */
    public static class JoinObjEntity implements Serializable {

        /**
         * The id carries both a Jackson and a fastjson string serializer, so either library writes
         * it as a JSON string.
         */
        @JsonSerialize(using= ToStringSerializer.class)
        @JSONField(serializeUsing = com.alibaba.fastjson.serializer.ToStringSerializer.class)
        private Long id;
        private String content;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * The outer Long fields carry only the Jackson annotation. Under fastjson they are written as
     * numbers, unlike JoinObjEntity.id.
     */
    @JsonSerialize(using= ToStringSerializer.class)
	private Long id;
	@JsonSerialize(using= ToStringSerializer.class)
	private Long listId;
	private String statisticsName;
	/**
	 * Held as a String rather than a boolean, so callers compare text to find out whether the item
	 * is enabled.
	 */
	private String statisticsEnable;
	private String formType;
	private String statisticsType;
	@JsonSerialize(using= ToStringSerializer.class)
	private Long fieldId;
	@JsonSerialize(using= ToStringSerializer.class)
    private Long conditionId;
    private String icon;
	private String rootdata;
	/**
	 * A boxed Integer that stays null until set, so sorting by it must handle null.
	 */
	private Integer showOrder;
    /**
     * A boxed Integer with no default. When it is null, no decimal-place count has been
     * configured.
     */
    private Integer decimalPlaces;
    /**
     * The initializer below makes this non-null on a new instance. Only setJoinField(null), or a
     * payload that sets it to null, leaves it empty.
     */
    private JoinFieldEntity joinField;

    @JsonSerialize(using= ToStringSerializer.class)
	private Long subFormId;
	
	/**
	 * 是否加密字段
	 */
	private boolean isEncryptField;

	/**
	 * 是否富文本字段
	 */
	private String isRichText;

  private String showFormat;

  private String showUnit;

  /**
   * 名称语言包key
   */
  @JsonSerialize(using= ToStringSerializer.class)
  private Long statisticsNameLabelId;

  /**
   * 单位语言包key
   */
  @JsonSerialize(using= ToStringSerializer.class)
  private Long showUnitLabelId;

  {
        // This runs before each constructor body, so getJoinField().getJoinObj() on a new instance
        // returns an object rather than null.
        joinField = new JoinFieldEntity();
    }
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getListId() {
		return this.listId;
	}
	public void setListId(Long listId) {
		this.listId = listId;
	}
	public String getStatisticsName() {
		return statisticsName;
	}
	public void setStatisticsName(String statisticsName) {
		this.statisticsName = statisticsName;
	}
	public String getStatisticsEnable() {
		return statisticsEnable;
	}
	public void setStatisticsEnable(String statisticsEnable) {
		this.statisticsEnable = statisticsEnable;
	}
	public String getFormType() {
		return formType;
	}
	public void setFormType(String formType) {
		this.formType = formType;
	}
	public String getStatisticsType() {
		return statisticsType;
	}
	public void setStatisticsType(String statisticsType) {
		this.statisticsType = statisticsType;
	}
	public Long getFieldId() {
		return fieldId;
	}
	public void setFieldId(Long fieldId) {
		this.fieldId = fieldId;
	}
	public String getRootdata() {
		return rootdata;
	}
	public void setRootdata(String rootdata) {
		this.rootdata = rootdata;
	}
	public Integer getShowOrder() {
		return showOrder;
	}
	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}
	
    public Integer getDecimalPlaces() {
        return decimalPlaces;
    }
    public void setDecimalPlaces(Integer decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }
	
    public JoinFieldEntity getJoinField() {
        return joinField;
    }
    public void setJoinField(JoinFieldEntity joinField) {
        this.joinField = joinField;
    }
    public Long getConditionId() {
        return conditionId;
    }
    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public Long getSubFormId() {
        return subFormId;
    }
    public void setSubFormId(Long subFormId) {
        this.subFormId = subFormId;
    }
	/**
	 * Named isEncryptField/setEncryptField, so under bean naming the property is encryptField, not
	 * isEncryptField as the field name suggests.
	 */
	public boolean isEncryptField() {
		return isEncryptField;
	}
	public void setEncryptField(boolean encryptField) {
		isEncryptField = encryptField;
	}

	/**
	 * Despite its name this is a String, not a boolean, and the getIsRichText naming exposes it as
	 * isRichText.
	 */
	public String getIsRichText() {
		return isRichText;
	}

	public void setIsRichText(String isRichText) {
		this.isRichText = isRichText;
	}

  public String getShowFormat() {
    return showFormat;
  }

  public void setShowFormat(String showFormat) {
    this.showFormat = showFormat;
  }

  public String getShowUnit() {
    return showUnit;
  }

  public void setShowUnit(String showUnit) {
    this.showUnit = showUnit;
  }

  /**
   * Both label ids are written by Jackson as JSON strings through their field annotations.
   */
  public Long getStatisticsNameLabelId(){ return this.statisticsNameLabelId;}
  public void setStatisticsNameLabelId(Long statisticsNameLabelId){ this.statisticsNameLabelId= statisticsNameLabelId;}
  public Long getShowUnitLabelId(){ return this.showUnitLabelId;}
  public void setShowUnitLabelId(Long showUnitLabelId){ this.showUnitLabelId= showUnitLabelId;}
}

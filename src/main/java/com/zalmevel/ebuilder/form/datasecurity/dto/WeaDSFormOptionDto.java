/*
 * Form option that carries an extra identifier string alongside everything a WeaDSFormOption
 * holds; build creates one from an existing option.
 */
package com.zalmevel.ebuilder.form.datasecurity.dto;

import com.zalmevel.datasecurity.entity.WeaDSFormOption;

public class WeaDSFormOptionDto extends WeaDSFormOption {

   /**
    * Set only through setIdentifier or build; the constructors leave it null.
    */
   private String identifier;
    public WeaDSFormOptionDto(String id, String content, Integer isDefault, String validity, Integer validityDefault) {
        super(id, content, isDefault, validity, validityDefault);
    }

    public WeaDSFormOptionDto(String id, String content, Integer isDefault, String validity, Integer validityDefault, Integer validityShowType) {
        super(id, content, isDefault, validity, validityDefault, validityShowType);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Copies an option in two stages. The constructor takes id, content, default flag, validity,
     * validity default and show type. Setters then fill label, value, children, disabled,
     * separator and addData, and the identifier is attached last. A null source throws
     * NullPointerException at the first getter.
     */
    public static WeaDSFormOptionDto build(WeaDSFormOption weaDSFormOption,String identifier){
        WeaDSFormOptionDto weaDSFormOptionDto = new WeaDSFormOptionDto(weaDSFormOption.getId(),weaDSFormOption.getContent(),
                weaDSFormOption.getIsDefault(),weaDSFormOption.getValidity(),
                weaDSFormOption.getValidityDefault(),weaDSFormOption.getValidityShowType());
        weaDSFormOptionDto.setLabel(weaDSFormOption.getLabel());
        weaDSFormOptionDto.setValue(weaDSFormOption.getValue());
        weaDSFormOptionDto.setChildren(weaDSFormOption.getChildren());
        weaDSFormOptionDto.setDisabled(weaDSFormOption.isDisabled());
        weaDSFormOptionDto.setSeparator(weaDSFormOption.isSeparator());
        weaDSFormOptionDto.setAddData(weaDSFormOption.getAddData());
        weaDSFormOptionDto.setIdentifier(identifier);
        return weaDSFormOptionDto;
    }
}

/*
 * Carries the object id, data id and association id list for an association action call, on top of
 * BaseRequest. Equality and hashing are value-based over those three fields only, in the canEqual
 * style. equals first checks the type, then asks the other object's canEqual, then compares each
 * field, treating null as equal to null.
 */
package com.zalmevel.ebuilder.form.data.entity;

import com.zalmevel.ebuilder.form.entity.base.BaseRequest;

import java.io.Serializable;
import java.util.List;

public class AssociationActionRequest
  extends BaseRequest
  implements Serializable
{
  private Long objId;
  private String dataId;
  private List<Long> associationIds;
  
  /**
   * Fields inherited from BaseRequest take no part in this comparison, so two requests that differ
   * only there are equal.
   */
  public boolean equals(Object o)
  {
    if (o == this) {
      return true;
    }
    if (!(o instanceof AssociationActionRequest)) {
      return false;
    }
    AssociationActionRequest other = (AssociationActionRequest)o;
    // Calling canEqual on the other object keeps equals symmetric when a subclass overrides
    // canEqual to accept only its own type.
    if (!other.canEqual(this)) {
      return false;
    }
    Object this$objId = getObjId();Object other$objId = other.getObjId();
    if (this$objId == null ? other$objId != null : !this$objId.equals(other$objId)) {
      return false;
    }
    Object this$dataId = getDataId();Object other$dataId = other.getDataId();
    if (this$dataId == null ? other$dataId != null : !this$dataId.equals(other$dataId)) {
      return false;
    }
    // List equality is order-sensitive, so association ids [1, 2] and [2, 1] make two requests
    // unequal.
    Object this$associationIds = getAssociationIds();Object other$associationIds = other.getAssociationIds();return this$associationIds == null ? other$associationIds == null : this$associationIds.equals(other$associationIds);
  }
  
  protected boolean canEqual(Object other)
  {
    return other instanceof AssociationActionRequest;
  }
  
  public int hashCode()
  {
    // Starts at 1 and folds in each field as result*59 plus that field's hash, or 43 when the
    // field is null. With all three fields null this gives 1*59+43=102, then 102*59+43=6061, then
    // 6061*59+43=357642.
    int PRIME = 59;int result = 1;Object $objId = getObjId();result = result * 59 + ($objId == null ? 43 : $objId.hashCode());Object $dataId = getDataId();result = result * 59 + ($dataId == null ? 43 : $dataId.hashCode());Object $associationIds = getAssociationIds();result = result * 59 + ($associationIds == null ? 43 : $associationIds.hashCode());return result;
  }
  
  public Long getObjId()
  {
    return this.objId;
  }
  
  public String getDataId()
  {
    return this.dataId;
  }
  
  public List<Long> getAssociationIds()
  {
    return this.associationIds;
  }
  
  public void setObjId(Long objId)
  {
    this.objId = objId;
  }
  
  public void setDataId(String dataId)
  {
    this.dataId = dataId;
  }
  
  public void setAssociationIds(List<Long> associationIds)
  {
    this.associationIds = associationIds;
  }
  
  public String toString()
  {
    return "AssociationActionRequest(objId=" + getObjId() + ", dataId=" + getDataId() + ", associationIds=" + getAssociationIds() + ")";
  }
}

/*
 * Extends the OwnerRoleAndStatus data object with a list position, a business type and an
 * update-or-add marker, each with a plain getter and setter.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.business.dto.OwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;

public class TypeOfOwnerRoleAndStatus extends OwnerRoleAndStatus implements Serializable
{

    private int position;
    private BusinessType businessType;
    /**
     * Every new instance starts as "UPDATE", and only an explicit setUpdateOrAdd changes it. No
     * check limits which strings it may hold.
     */
    private String updateOrAdd = "UPDATE";

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public BusinessType getBusinessType() {
        return businessType;
    }

    public void setBusinessType(BusinessType businessType) {
        this.businessType = businessType;
    }

    public String getUpdateOrAdd() {
        return updateOrAdd;
    }

    public void setUpdateOrAdd(String updateOrAdd) {
        this.updateOrAdd = updateOrAdd;
    }
}

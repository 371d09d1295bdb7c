/*
 * Maps integer customer codes to enum constants. The static block registers each constant in a
 * SparseArray keyed by its code, so getCustomerName(1) returns Smartware.
 */
package com.lorsatec.sdk.p2p.device.extend;

import android.util.SparseArray;

import java.util.EnumSet;

public enum CustomerNameEnum {
    None(0), Smartware(1);
    private static SparseArray<CustomerNameEnum> customerCodeMap = new SparseArray<CustomerNameEnum>();

    static {
        for (CustomerNameEnum cne : EnumSet.allOf(CustomerNameEnum.class)) {
            customerCodeMap.put(cne.getCustomerCode(), cne);
        }
    }

    int customerCode;

    CustomerNameEnum(int customerCode) {
        this.customerCode = customerCode;
    }

    public static CustomerNameEnum getCustomerName(int customerCode) {
        // A code with no constant, such as 7, returns null.
        return customerCodeMap.get(customerCode);
    }

    public int getCustomerCode() {
        return customerCode;
    }
}

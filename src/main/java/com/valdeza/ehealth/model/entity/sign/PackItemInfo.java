/*
 * Holds one item of a package (ids, name, amount, description and isHome) with no behaviour.
 */
package com.valdeza.ehealth.model.entity.sign;

/**
 * 服务套餐内容
 */

public class PackItemInfo {
    public long packId;
    public long itemId;
    public String itemName;
    public long amount;
    public String desp;
    public long isHome;//是否可入户服务
}

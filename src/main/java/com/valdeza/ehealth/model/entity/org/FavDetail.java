package com.valdeza.ehealth.model.entity.org;

/**
 * 收藏详情
 */

public class FavDetail {
    /**
     * Plain holder with no parcel support; unset id fields stay at 0.
     */
    public long busiType;//业务类型
    public long busiId;
    public long favId;//收藏记录id
    public long favType;//字典值

}

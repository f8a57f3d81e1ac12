package com.valdeza.ehealth.model.entity.document;

/**
 * 情绪实体类
 */
public class MotionInfo {
    /**
     * Mood record; count is kept exactly as received.
     */
    public String logTime;//	string	记录时间
    public long moodId;//	int	记录id
    public String moodName;//   string 	情绪名称
    public String tempName;//	string 	情绪名称
    public int count;
}

/*
 * Holds one reward entry's amounts, score, source and giver name.
 */
package com.valdeza.ehealth.model.entity.coupon;

import android.text.TextUtils;

public class Reward {
    public String money;
    public String moneyCoupon;
    public String score;
    public String source;
    public String name;

    public String getName(){
        if(TextUtils.isEmpty(name)){
            return "匿名";
        }else{
            int length = name.length();
            // Empty or null names give a fixed placeholder; names over five characters keep the
            // first three and last two, e.g. abcdefg becomes abc...fg, while five or fewer are
            // returned whole.
            if(length>5){
                return name.substring(0,3)+"..."+name.substring(length-2,length);
            }else{
                return name;
            }
        }
    }
}

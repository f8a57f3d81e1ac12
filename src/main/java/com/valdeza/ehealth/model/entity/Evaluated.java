package com.valdeza.ehealth.model.entity;

import com.valdeza.ehealth.model.entity.user.UserInfo;

import java.util.List;

public class Evaluated {
    public long evaId;
    public long busiId;
    public String comment;
    public float score;
    public String timeCreate;
    public UserInfo userSendObj;
    public List<EvaluatedInfo> evaDetList;

    /**
     * Averages the detail scores and stores the result in score. For example, 4, 5 and 3 give 4.0,
     * and 5 and 3 give 4.0. With no details, score is returned unchanged.
     */
    public float getSingleScore(){
        if (evaDetList != null && evaDetList.size() > 0){
            float totalScore = 0;
            for (EvaluatedInfo info : evaDetList){
                totalScore += info.score;
            }
            score = totalScore / evaDetList.size();
        }
        return score;
    }
}

/*
 * Plain data holder for a text item with its business type, sentence type and id.
 */
package com.valdeza.ehealth.model.entity;

public class SentenceInfo {

    public long busiType;
    public long sentenceType;
    public long sentId;
    public String content;

    public SentenceInfo() {
        super();
    }

}

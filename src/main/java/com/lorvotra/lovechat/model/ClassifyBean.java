/*
 * One category tab entry; remark is a string, so checks against its 0/1 codes must use string
 * equality.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class ClassifyBean implements Serializable {
    public String id;
    public String title;
    public String value;
    public String remark; //1 推荐  0 校园
}

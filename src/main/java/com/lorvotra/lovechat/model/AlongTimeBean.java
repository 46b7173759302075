/*
 * Holds an id, a title and a remark as public fields, with no behaviour.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class AlongTimeBean implements Serializable
{
    public String id;
    public String title;
    public String remark;
}

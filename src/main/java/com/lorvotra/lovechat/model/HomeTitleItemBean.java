/*
 * Section title holder with an id and display name, used by home and course rows.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class HomeTitleItemBean implements Serializable
{
        public String id;//编号
        public String titleName;//标题名称
}

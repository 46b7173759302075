package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class VersionBean implements Serializable
{
    /**
     * Version held as text; compare parsed parts, since "1.10" sorts before "1.9" textually.
     */
    public String number;//版本号
    public int updateType;//是否更新 0 不更新  1 更新
    public String describes;//更新详细描述
    public String links;//更新链接
    public String equipmentType;// 2 android
}

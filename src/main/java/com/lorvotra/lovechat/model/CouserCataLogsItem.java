/*
 * One catalog entry of a course video: name, size text, link, and an isPlaying flag that defaults
 * to false.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class CouserCataLogsItem implements Serializable
{
    public String name;
    public String videoSize;
    public String videoLink;
    public boolean isPlaying;
}

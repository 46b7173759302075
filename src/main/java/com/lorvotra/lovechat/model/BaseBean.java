/*
 * Common response header of a numeric code and a message, inherited by the response classes here
 * that carry a single payload field.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class BaseBean implements Serializable
{
    public int code;
    public String message;
}

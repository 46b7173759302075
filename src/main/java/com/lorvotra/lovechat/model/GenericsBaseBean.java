/*
 * Response header of code and message with data as a list of the type parameter T.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;
import java.util.List;

public class GenericsBaseBean<T> implements Serializable
{
    public int code;
    public String message;
    public List<T> data;
}

/*
 * Response whose payload is a single string in data, beside the inherited code and message.
 */
package com.lorvotra.lovechat.model;

public class DataStringBean extends BaseBean
{
    public String data;
}

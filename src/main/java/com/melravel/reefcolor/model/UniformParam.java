/*
 * A plain parameter record; when Gson filters by @Expose, only value is written and no field is
 * read.
 */
package com.melravel.reefcolor.model;

import com.google.gson.annotations.Expose;

public class UniformParam  {
    public String name;
    public float defaultValue;
    public float[] domain;
    public int uniform;
    @Expose(serialize = true, deserialize = false)
    public float value;
}

package com.aldelin.linkage.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The theme labels of the area that contains a point.
 */
public class AreaThemeLabel implements Serializable {
    /**
     * Keep fixed; a new value makes serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    public String departmentNo;
    public ArrayList<ThemeLabel> themeContentMobileVo;
}

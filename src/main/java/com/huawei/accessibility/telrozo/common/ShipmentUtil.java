/*
 * Tells whether the device was shipped for the China region by comparing a system property with
 * the area code "156".
 */
package com.huawei.accessibility.telrozo.common;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * 出货地区工具类
 *
 */
public class ShipmentUtil {
    /**
     * 中国地区码
     */
    public static final String CHINA_AREA_CODE = "156";
    /**
     * 默认系统地区码
     */
    public static final String DEFAULT_OPT_VALUE = "0";
    /**
     * 系统属性，用来获取当前手机的地区码
     */
    public static final String HW_OPT_PROPERTY = "ro.config.hw_optb";

    /**
     * 判断是否是中国地区出货
     *
     * @return true 如果为中国出货地区
     */
    public static boolean isChinaArea() {
        // An unset property falls back to "0", which never equals "156", so it reads as not China.
        return CHINA_AREA_CODE.equals(SystemPropertiesEx.get(HW_OPT_PROPERTY, DEFAULT_OPT_VALUE));
    }
}

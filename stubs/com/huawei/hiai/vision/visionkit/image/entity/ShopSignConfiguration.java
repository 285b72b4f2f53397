// Stand-in for the HiAI vision SDK's shop-sign configuration (vendor code); its callers only pass it through Gson.
package com.huawei.hiai.vision.visionkit.image.entity;

public class ShopSignConfiguration {
}

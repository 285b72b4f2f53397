// Stand-in for the HiAI vision SDK's base of the older, Gson-sent configurations (vendor code).
package com.huawei.hiai.vision.visionkit.image.entity;

public class BasicConfiguration {
}

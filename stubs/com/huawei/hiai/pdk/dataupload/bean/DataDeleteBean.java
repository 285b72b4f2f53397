// Stand-in for the HiAI SDK's cloud-data delete request, sent as JSON (vendor code).
package com.huawei.hiai.pdk.dataupload.bean;

public class DataDeleteBean {
}

/*
 * Holds one batch of image data for upload, either as ImageBean items with Bitmaps or as
 * ImageBytesBean items with byte arrays, plus a type enum and a correlative flag. Each class can
 * only be made through its nested Builder, whose build passes the builder to a private constructor
 * that copies its fields once. Lists and arrays are stored by reference, not copied. Nothing
 * checks that the enum matches the list that was filled, so both lists may be set or both may be
 * null.
 */
package com.huawei.hiai.pdk.dataupload.image;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 存放数据通用类，主要用于封装图像数据、图像id和Label的关系，以及获取数据枚举；
 */
public class ImageMainData {
    /**
     * Null unless the builder set it; a fresh Builder leaves every field at null or false.
     */
    private ImageDataTypeEnum mImageDataTypeEnum;

    private List<ImageBytesBean> mImageBytesBeanList;

    private List<ImageBean> mImageBeanList;

    /**
     * False unless setIsCorrelative(true) was called on the builder.
     */
    private boolean mIsCorrelative;



    /**
     * Only Builder.build calls this, passing itself; the null guard would leave every field at its
     * default.
     */
    private ImageMainData(Builder builder) {
        if (builder == null) {
            return;
        }
        this.mImageDataTypeEnum = builder.mImageDataTypeEnum;
        this.mIsCorrelative = builder.mIsCorrelative;
        // The caller's lists are kept as given, so later changes to them show through the getters.
        this.mImageBytesBeanList = builder.mImageBytesBeanList;
        this.mImageBeanList = builder.mImageBeanList;
    }

    public List<ImageBean> getImageBeanList() {
        return this.mImageBeanList;
    }

    public List<ImageBytesBean> getImageBytesBeanList() {
        return this.mImageBytesBeanList;
    }

    public ImageDataTypeEnum getImageDataTypeEnum() {
        return this.mImageDataTypeEnum;
    }

    public boolean isCorrelative() {
        return mIsCorrelative;
    }

    /**
     * 用于描述图像数据
     */
    public static class ImageBean {
        private Bitmap mImage;

        private String mDataLabel;

        private String mImageId;

        /**
         * Defaults to 0 when setCostTime was never called.
         */
        private long mCostTime;

        /**
         * Same copy-once pattern as the outer constructor; changing the builder after build does
         * not change this bean.
         */
        private ImageBean(Builder builder) {
            if (builder == null) {
                return;
            }
            this.mImage = builder.mImage;
            this.mDataLabel = builder.mDataLabel;
            this.mCostTime = builder.mCostTime;
            this.mImageId = builder.mImageId;
        }

        public long getCostTime() {
            return mCostTime;
        }

        public String getDataLabel() {
            return mDataLabel;
        }

        public Bitmap getImage() {
            return mImage;
        }

        public String getImageId() {
            return mImageId;
        }

        /**
         * ImageBean 的Builder类
         */
        public static class Builder {
            /**
             * Setters return this for chaining, e.g. new
             * ImageBean.Builder().setImageId("1").setDataLabel("cat").build().
             */
            private Bitmap mImage;

            private String mDataLabel;

            private String mImageId;

            private long mCostTime;

            public ImageBean build() {
                return new ImageBean(this);
            }

            public Builder setCostTime(long costTime) {
                this.mCostTime = costTime;
                return this;
            }

            public Builder setDataLabel(String dataLabel) {
                this.mDataLabel = dataLabel;
                return this;
            }

            public Builder setImage(Bitmap image) {
                this.mImage = image;
                return this;
            }

            public Builder setImageId(String imageId) {
                this.mImageId = imageId;
                return this;
            }
        }
    }

    /**
     * 用于描述图像数据
     */
    public static class ImageBytesBean {
        /**
         * Same fields as ImageBean, except the image is held as a byte array instead of a Bitmap.
         */
        private byte[] mImageBytes;

        private String mDataLabel;

        private String mImageId;

        private long mCostTime;

        private ImageBytesBean(Builder builder) {
            if (builder == null) {
                return;
            }
            this.mImageBytes = builder.mImageBytes;
            this.mDataLabel = builder.mDataLabel;
            this.mCostTime = builder.mCostTime;
            this.mImageId = builder.mImageId;
        }

        public long getCostTime() {
            return mCostTime;
        }

        public String getDataLabel() {
            return mDataLabel;
        }

        /**
         * Returns the stored array itself, so writing to it changes this bean's data.
         */
        public byte[] getImageBytes() {
            return mImageBytes;
        }

        public String getImageId() {
            return mImageId;
        }

        /**
         * ImageBytesBean 的Builder类
         */
        public static class Builder {
            private byte[] mImageBytes;

            private String mDataLabel;

            private String mImageId;

            private long mCostTime;

            /**
             * Each call makes a new bean from the builder's current values; beans built from one
             * builder share the same byte array.
             */
            public ImageBytesBean build() {
                return new ImageBytesBean(this);
            }

            public Builder setCostTime(long costTime) {
                this.mCostTime = costTime;
                return this;
            }

            public Builder setDataLabel(String dataLabel) {
                this.mDataLabel = dataLabel;
                return this;
            }

            public Builder setImageBytes(byte[] imageBytes) {
                this.mImageBytes = imageBytes;
                return this;
            }

            public Builder setImageId(String imageId) {
                this.mImageId = imageId;
                return this;
            }
        }
    }

    /**
     * Builder
     */
    public static class Builder {
        private ImageDataTypeEnum mImageDataTypeEnum;

        private List<ImageBytesBean> mImageBytesBeanList;

        private List<ImageBean> mImageBeanList;

        private boolean mIsCorrelative;

        /**
         * Performs no validation; any combination of set and unset fields is accepted.
         */
        public ImageMainData build() {
            return new ImageMainData(this);
        }

        public Builder setImageBeanList(List<ImageBean> imageBeanList) {
            this.mImageBeanList = imageBeanList;
            return this;
        }

        public Builder setImageBytesBeanList(List<ImageBytesBean> imageBytesBeanList) {
            this.mImageBytesBeanList = imageBytesBeanList;
            return this;
        }

        public Builder setImageDataType(ImageDataTypeEnum imageDataTypeEnum) {
            this.mImageDataTypeEnum = imageDataTypeEnum;
            return this;
        }

        public Builder setIsCorrelative(boolean isCorrelative) {
            this.mIsCorrelative = isCorrelative;
            return this;
        }
    }

    /**
     * Names the two forms of image data, matching the Bitmap-based and byte-based bean kinds.
     */
    public enum ImageDataTypeEnum {
        TYPE_BITMAP,
        TYPE_BYTES
    }
}

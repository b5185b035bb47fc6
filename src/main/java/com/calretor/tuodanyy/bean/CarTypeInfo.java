/*
 * Holds one car model entry with its brand: brand id, name, initial and picture, plus the model
 * name, maker name, model picture and model id. Each accessor reads or writes one field directly
 * with no checks.
 */
package com.calretor.tuodanyy.bean;

/***
 * 类描述：车型信息 的实体Bean
 */
public class CarTypeInfo {
    /**
     * BrandID : 1
     * BrandName : 奥迪
     * BrandAZ : A
     * ModelName : 奥迪A3 1.2T
     * FactoryName : 东风奥迪
     * ModelID : 6
     */

    private int BrandID;
    private String BrandName;
    /**
     * BrandAZ is a String, so nothing here limits it to one letter; the sample holds A.
     */
    private String BrandAZ;
    private String BrandPic;
    private String ModelName;
    private String FactoryName;
    private String ModelPic;
    /**
     * ModelID and BrandID are separate ints that both default to 0. The sample pairs BrandID 1
     * with ModelID 6.
     */
    private int ModelID;

    public int getBrandID() {
        return BrandID;
    }

    public void setBrandID(int brandID) {
        BrandID = brandID;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getBrandAZ() {
        return BrandAZ;
    }

    public void setBrandAZ(String brandAZ) {
        BrandAZ = brandAZ;
    }

    public String getBrandPic() {
        return BrandPic;
    }

    public void setBrandPic(String brandPic) {
        BrandPic = brandPic;
    }

    public String getModelName() {
        return ModelName;
    }

    public void setModelName(String modelName) {
        ModelName = modelName;
    }

    public String getFactoryName() {
        return FactoryName;
    }

    public void setFactoryName(String factoryName) {
        FactoryName = factoryName;
    }

    public String getModelPic() {
        return ModelPic;
    }

    public void setModelPic(String modelPic) {
        ModelPic = modelPic;
    }

    public int getModelID() {
        return ModelID;
    }

    public void setModelID(int modelID) {
        ModelID = modelID;
    }
}

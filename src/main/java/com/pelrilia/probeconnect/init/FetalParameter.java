/*
 * Serializable holder of one second's four readings, each an Integer that may be null. The 255
 * initializers are always overwritten by the constructor, so a null argument stays null. Only the
 * TOCO value can be changed after construction.
 */
package com.pelrilia.probeconnect.init;

import java.io.Serializable;

/**
 * @Description 胎监参数
 */
public class FetalParameter implements Serializable {
    private static final long serialVersionUID = -8792392873442969886L;
    private Integer mFetalHR1 = 255;
    private Integer mFetalHR2 = 255;
    private Integer mToco = 255;
    private Integer mAFM = 255;

    public FetalParameter(Integer mFetalHR1, Integer mFetalHR2, Integer mToco, Integer mAFM) {
        this.mFetalHR1 = mFetalHR1;
        this.mFetalHR2 = mFetalHR2;
        this.mToco = mToco;
        this.mAFM = mAFM;
    }

    public Integer getFHR1() {
        return mFetalHR1;
    }

    public Integer getFHR2() {
        return mFetalHR2;
    }

    public Integer getTOCO() {
        return mToco;
    }

    public void setTOCO(Integer toco) {
        this.mToco = toco;
    }

    public Integer getAFM() {
        return mAFM;
    }

    @Override
    public String toString() {
        return "FetalParameter [mFetalHR1=" + mFetalHR1 + ", mFetalHR2=" + mFetalHR2 + ", mToco=" + mToco + ", mAFM="
                + mAFM + "]";
    }

}

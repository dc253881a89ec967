/*
 * Holds six int values for JSON mapping through Gson.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Six int fields, each annotated with a SerializedName key from CQ_1 to CQ_6.
 */
public class SixIntParams {
    /**
     * Gson reads and writes each field under the key in its annotation, so renaming a field leaves
     * the JSON unchanged.
     */
    @SerializedName("CQ_1")
    public int paramOne;
    @SerializedName("CQ_2")
    public int paramTwo;
    @SerializedName("CQ_3")
    public int paramThree;
    @SerializedName("CQ_4")
    public int paramFour;
    @SerializedName("CQ_5")
    public int paramFive;
    @SerializedName("CQ_6")
    public int paramSix;

    public SixIntParams(int p1, int p2, int p3, int p5, int p6, int p4) {
        this.paramOne = p1;
        this.paramTwo = p2;
        this.paramThree = p3;
        this.paramFour = p4;
        this.paramFive = p5;
        this.paramSix = p6;
    }
}

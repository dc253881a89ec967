package app.model;

import gd.c_2;

/**
 * Six int fields, each annotated with a c_2 key from CQ_1 to CQ_6.
 */
public class SixIntParams {
    @c_2("CQ_1")
    public int paramOne;
    @c_2("CQ_2")
    public int paramTwo;
    @c_2("CQ_3")
    public int paramThree;
    @c_2("CQ_4")
    public int paramFour;
    @c_2("CQ_5")
    public int paramFive;
    @c_2("CQ_6")
    public int paramSix;

    /**
     * Parameter order is p1, p2, p3, p5, p6, p4, so the sixth argument becomes paramFour.
     */
    public SixIntParams(int p1, int p2, int p3, int p5, int p6, int p4) {
        this.paramOne = p1;
        this.paramTwo = p2;
        this.paramThree = p3;
        this.paramFour = p4;
        this.paramFive = p5;
        this.paramSix = p6;
    }
}

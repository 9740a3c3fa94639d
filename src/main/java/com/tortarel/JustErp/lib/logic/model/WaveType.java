/*
 * Enumerates wave (picking batch) types, each carrying an integer code. valueOf(int) turns a code
 * back into a constant, and getWaveTypeName turns a code into its Chinese label by first going
 * through valueOf. The codes are neither consecutive nor in declaration order (Add is 8 but is
 * declared after Group at 9), so lookups use explicit switches rather than ordinal().
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 波次类型枚举
 */
public enum WaveType
{
    Single(1),   //一单一货
    Multiple(2),   //一单多货
    Return(5), //采购退货
    Door(6),   //现场取货或大订单
    Pack(7),   //整箱拣
    Group(9),   //组团拣
    Add(8),    //补货
    PickPick(10),  //二次分拣
    OrderPick(101),
    CombinPick(11), //组合装
    UnShelvesPick(12), //下架
    P2DPick(13),    //快销
    ANPick(15); //A＋N

    /**
     * Set from each constant's code by the constructor. Because enum constants are shared,
     * setValue changes the code seen by every user of that constant, while valueOf(int) still
     * matches the literal codes in its switch.
     */
    private int value;

    WaveType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return  value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    /**
     * Overloads the generated valueOf(String). A code with no case, such as 0, 3, 4 or 101, falls
     * back to Single because that is the starting value and there is no default branch, so
     * OrderPick is never returned. For example, valueOf(8) yields Add and valueOf(9) yields Group.
     */
    public static WaveType valueOf(int pageIndex)
    {
        WaveType waveType = WaveType.Single;
        switch (pageIndex)
        {
            case 1:
                waveType = Single;
                break;
            case 2:
                waveType = Multiple;
                break;
            case 5:
                waveType = Return;
                break;
            case 6:
                waveType = Door;
                break;
            case 7:
                waveType = Pack;
                break;
            case 8:
                waveType = Add;
                break;
            case 9:
                waveType = Group;
                break;
            case 10:
                waveType = PickPick;
                break;
            case 11:
                waveType = CombinPick;
                break;
            case 12:
                waveType = UnShelvesPick;
                break;
            case 13:
                waveType = P2DPick;
                break;
            case 15:
                waveType = ANPick;
                break;
        }

        return waveType;
    }

    /**
     * For example, code 11 becomes CombinPick and returns its label, while an unknown code such as
     * 4 becomes Single in valueOf and so returns Single's label. The empty starting text would
     * survive only for OrderPick, which valueOf never produces.
     */
    public static String getWaveTypeName(int _type){
        WaveType waveTypeE=WaveType.valueOf(_type);
        String waveType = "";
        switch(waveTypeE){
            case Single:
                waveType="一单一货";
                break;
            case Multiple:
                waveType="一单多货";
                break;
            case Door:
                waveType="现场取货或大订单";
                break;
            case Pack:
                waveType="整箱拣";
                break;
            case Group:
                waveType="组团拣";
                break;
            case Add:
                waveType="补货";
                break;
            case PickPick:
                waveType="二次分拣";
                break;
            case Return:
                waveType="采购退货";
                break;
            case CombinPick:
                waveType="组合装批次拣";
                break;
            case UnShelvesPick:
                waveType="下架任务";
                break;
            case P2DPick:
                waveType="快销批次";
                break;
            case ANPick:
                waveType="A+N批次";
                break;
        }
        return waveType;
    }
}

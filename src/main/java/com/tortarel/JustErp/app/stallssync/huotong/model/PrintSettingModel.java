package com.tortarel.JustErp.app.stallssync.huotong.model;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Every setting is a string even when numeric; printtmp takes 1 or 2, propertie 0 or 1.
 */
public class PrintSettingModel {
    public String barcode;// 打印条形码
    public String qrcode;  // 打印二维码
    public String qrname;// 二维码打印名称
    public String copies;// 打印份数
    public String print_size;// 打印纸面尺寸
    public String titlesize;// 标题字体大小
    public String title;// 打印标题
    public String printtmp;// 指定打印模板 1：普通模板 2：专业模板
    public String propertie;// 打印商品属性 0：列,1：行
    public String print_code;// 是否优化商品编码
    public String drp_amount;// 是否打印金额详情
    public JSONObject qrcodes;
    /**
     * aftertmp starts empty, while qrcodes and remarks stay null until set.
     */
    public String aftertmp = "";
    public List<String> remarks;
}

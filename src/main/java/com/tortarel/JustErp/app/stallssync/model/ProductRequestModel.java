package com.tortarel.JustErp.app.stallssync.model;

import java.util.List;

/**
 * Holds one batch of products together with an isnext string marker.
 */
public class ProductRequestModel {
    public String isnext;
    public List<ProductModel> datas;
}

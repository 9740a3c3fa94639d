/*
 * A SKU record whose natural order is descending by sort. For example, sort 5 comes before 3.
 */
package com.tortarel.JustErp.lib.logic.model;

public  class   SkuItem implements Comparable<SkuItem>{
    public  String  iId ;
    public  String  skuId ;
    public  String  pic ;
    public  String  properties ;
    public  String  weight ;
    public  int     qty ;
    public  String  skuSn ;
    public  long    sort ;

    @Override
    public int compareTo(SkuItem skuItem) {
        if(this.sort>skuItem.sort){
            return -1;
        }else if(this.sort<skuItem.sort){
            return 1;
        }
        return 0;
    }
}

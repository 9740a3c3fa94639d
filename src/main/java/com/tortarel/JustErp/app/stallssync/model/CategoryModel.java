/*
 * Serializable category node holding an id, a name and a parent id; is_parent is a boolean but
 * isLeaf is a String, so the two markers are read differently.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;

public class CategoryModel implements Serializable {
    public String cid;
    public String name;
    public String parent_cid;//父id
    public boolean is_parent;//是否父节点
    public String isLeaf;//是否有子节点
    public String bind_name;

    @Override
    public String toString() {
        return "CategoryModel{" +
                "cid=" + cid +
                ", name='" + name + '\'' +
                ", parent_cid=" + parent_cid +
                ", is_parent=" + is_parent +
                ", isLeaf='" + isLeaf + '\'' +
                '}';
    }
}

package com.tortarel.JustErp.lib.logic.model.erp;

import java.util.ArrayList;

/**
 * A menu right from LoadScRoleMenu; name is the menu path such as "@更多-销售单". subMenus is filled by
 * the permission screens, which nest menus by name.
 */
public class MenuModel {
    public int menu_id;
    public String name;
    public boolean has;
    public ArrayList<MenuModel> subMenus = new ArrayList<>();
}

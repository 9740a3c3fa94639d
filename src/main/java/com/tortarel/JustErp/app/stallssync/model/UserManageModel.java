/*
 * Holds one row of a staff list. enabled is a string here, while roles is a list of integer ids.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *  员工管理列表记录
 */
public class UserManageModel implements Serializable {

    public String u_id;
    public String name;
    public String login_id;
    public String mobile;
    public String co_id;
    public String co_name;
    public String enabled;  //   1 多少在职
    public String srcroles;  // 库存管理员
    public ArrayList<Integer> roles;
    public String created;

}

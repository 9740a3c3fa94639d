/*
 * Holds a staff member's record, where u_id starts as "0" and enabled as false. roles keeps the
 * role ids as one comma-joined string, while roleArray holds them as a list, and nothing here
 * keeps the two in step.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 员工实体类
 */

public class UserModel implements Serializable {

    public String u_id = "0";
    public boolean enabled;
    public String name; // 用户名
    public String login_id;  //登录号
    public String password;  //密码
    public String isAllow;
    public String mobile; //手机号
    public String co_id;
    public String co_name;
    public String roles;  //角色 id逗号隔开
    public ArrayList<String> roleArray;
    public String srcroles;  //    只读-管理员-操作员
    public String created;   //创建时间


}

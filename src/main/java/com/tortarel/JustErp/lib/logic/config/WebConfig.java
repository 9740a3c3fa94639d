/*
 * Declares integer codes and one mutable flag as public statics, with no logic of its own. The
 * values fall into three groups whose ranges never overlap. The WEB_, WEBMENU_, LOCATION_, UI_ and
 * header codes use 88801–88838. The download codes use 89001–89006. The AT_ codes use 1–10 plus
 * 100. Code that switches on or compares against these values should reference the named
 * constants, so that each number is defined only here.
 */
package com.tortarel.JustErp.lib.logic.config;

public       class       WebConfig {

    /**
     * The web-group values are not in numeric order: this first run counts down from 88830 to
     * 88801, and 88831–88838 are scattered further down. Check the whole block before adding a
     * value. 88839 is the first number above the group that is not used here.
     */
    public static final int WEB_TOWDA						=88830;
    public static final int WEB_LANDSCAPE					=88829;
    public static final int WEB_KEYPAD_SHOW					=88828;
    public static final int WEB_KEYPAD_HIDE					=88827;
    public static final int WEB_KEY_HIDE					=88826;
    public static final int WEB_KEY_SHOW					=88825;
    public static final int WEB_FINISH_SERIAL				=88824;
    public static final int WEB_JS							=88823;
    public static final int WEB_SELECT						=88822;
    public static final int WEB_CFM							=88821;
    public static final int WEB_ALERT						=88820;
    public static final int WEB_RETURN_DO					=88819;
    public static final int WEB_RETURN						=88818;
    public static final int WEB_CLOSE						=88817;
    public static final int WEB_MSG_COUNT					=88816;
    public static final int WEBMENU_CLICK					=88815;
    public static final int WEBMENU_SHOW					=88814;

    public static final int LOCATION_INFO					=88813;

    public static final int LOCATION_START					=88812;
    public static final int WEB_BACK_DO_FINISH				=88811;
    public static final int WEB_BACK_DO						=88810;
    public static final int WEB_BACK						=88809;
    public static final int WEB_NEW							=88808;
    public static final int WEB_LOAD		   				=88807;
    public static final int WEB_UNLOAD_CLEAR   				=88806;
    public static final int WEB_UNLOAD_ASK	   				=88805;
    public static final int WEB_UNLOAD		   				=88804;


    public static final int WEB_ERROR						=88803;
    public static final int WEB_RELOADHOME					=88802;
    public static final int UI_SETTITLE						=88801;
    public static final int SHOW_HEADER						=88833;
    public static final int HIDE_HEADER						=88834;

    public static final int WEB_JUMP_ORDER					=88838;
    public static final int WEB_IMAGE					    =88835;
    public static final int WEB_KEYPAD_SYS_SHOW				=88832;
    public static final int WEB_KEYPAD_SYS_HIDE				=88831;

    public static final int WEB_SAVE_IMAGE					=88836;
    public static final int WEB_JUMP					    =88837;
    //下载进度相关
    public static final int DOWN_FINSH			   			=89001;		//下载完成
    public static final int DOWN_FINSH_ALL			       	=89002;		//下载全部完成
    public static final int DOWN_SIZE_COUNT			       	=89003;		//下载进度总大小
    public static final int DOWN_SIZE_COUNT_IND		       	=89004;		//下载的进度
    public static final int DOWN_COUNT			       		=89005;		//下载总进度
    public static final int DOWN_ERROR		       			=89006;		//下载错误

	/**
	 * The AT_ codes are small ints numbered 1–10, declared out of order, with two entries at 100.
	 */
	public  static  final  int  AT_LOGIN_SUCCESS    		=3;
	public  static  final  int  AT_EXIST_APP			    =2;
	public  static  final  int  AT_EMPTY 				    =1;
	public  static  final  int  AT_DEFAULT 				    =100;

	public  static  final  int  AT_REG_SUCCESS              =4;
	public  static  final  int  AT_REG_CANCEL               =5;
	public  static  final  int  AT_QR_FINISEHD              =6;
	public  static  final  int  AT_QR_FINISEHD_JS           =7;

	public  static  final  int  AT_MSG 				        =8;
	public  static  final  int  AT_WEB2BACK                 =9;
	public  static  final  int  AT_BLUETOOTH                =10;

	/**
	 * AT_SELECT has the same value, 100, as AT_DEFAULT. A comparison cannot tell them apart, and a
	 * switch cannot list both as separate case labels.
	 */
	public  static  final  int  AT_SELECT                   =100;


	/**
	 * This is the only non-final member, so its value is shared process-wide state. It starts
	 * false and stays whatever any caller last set.
	 */
	public  static  boolean     AT_FROM_MAIN  				=false;
}

/*
 * Names the five SQLite tables of the resource store and their columns, with one ALL_COLUMNS array
 * per table listing _ID followed by every column that ResourceDBOpenHelper creates for that table.
 * res_tree holds per-node data. res_main holds a tree code with INTEGER columns named for title,
 * action, res and para ids. res_title, res_action and res_para hold the remaining content. A
 * column added here must also be added in onCreate and in a new upgrade step of
 * ResourceDBOpenHelper, or queries naming it fail on installed databases.
 */
package poly.net.zenvotro.wincrm.component.resmgr.db;

import android.provider.BaseColumns;

public interface ResourceDBColumns extends BaseColumns{
	String TABLE_NAME_RESOURCE_MAIN = "res_main";
	String TABLE_NAME_RESOURCE_TITLE = "res_title";
	String TABLE_NAME_RESOURCE_ACTION = "res_action";
	String TABLE_NAME_RESOURCE_DATA = "res_tree";
	String TABLE_NAME_RESOURCE_PARA = "res_para";	
	
	//树节点
	String RES_TREE_CODE = "treecode";	
	String RES_DATA_TOTAL_PAGE = "totalpage";
	String RES_DATA_RES_PAGE = "respage";
	String RES_DATA_IS_LEAF = "isleaf";
	String RES_DATA_NAME = "resname";
	String RES_DATA_DESC = "resdesc";
	String RES_DATA_RES_URL = "resurl";
	String RES_DATA_SUB_URL = "ressuburl";
	String RES_DATA_SHOW_URL = "showurl";
	String RES_DATA_GUIDE_URL = "guideurl";
	String RES_DATA_TMALL_URL = "tmallurl";
	String RES_DATA_PRICE = "price";
	String RES_DATA_CATEGORY = "category";//商品scope
	String RES_DATA_SERIAL = "serial";
	String RES_DATA_SERIAL_DESC = "serialdesc";
	String RES_DATA_ADD_TIME = "updated";//add time
	String RES_DATA_PROD_CODE = "prodcode";
	String RES_DATA_SAP_CODE = "sapcode";	
	String RES_DATA_SPEC = "spec";
	String RES_DATA_GUIDE = "guide";
	String RES_DATA_MIX = "mix";
	String RES_DATA_FILTER = "filter";//滤镜
	String RES_DATA_LONG_DESC = "reslongdesc";
	String RES_DATA_QUANTITY = "quantity";//扫描数
	String RES_DATA_IGNORE = "ignore";//用户操作后过滤
	
	String RES_DATA_ORDER = "orderby";//用于节点排序置顶--置顶排序
	
	String RES_DATA_DEFAULT = "dk";
	String RES_DATA_JUMP = "jump";//跳到下一页,例如二级页面
	String RES_DATA_REPLY = "reply";
	String RES_DATA_SEARCH = "search";//是否开启搜索
	
	//标题头显示在树节点内部
	String RES_DATA_TITLERGB = "titlergb";// 标题显示
	String RES_DATA_BGRGB = "bgrgb";// 背景显示
	String RES_DATA_BNAMERGB = "bnamergb";// 标题右边昵称
	
	//标题树节点
	String RES_PARENT_TREE_CODE = "ptreecode";
	
	/**
	 * Has the same 35 columns as the res_tree CREATE statement but in another order; for example,
	 * updated follows tmallurl here but follows orderby in the table. Positions in this array
	 * therefore do not match the table's column positions. treecode and ptreecode are reused as
	 * columns of res_main and res_title.
	 */
	String[] RES_DATA_TABLE_ALL_COLUMNS = new String[] { _ID,
		RES_TREE_CODE, RES_PARENT_TREE_CODE, 
		RES_DATA_TOTAL_PAGE, RES_DATA_RES_PAGE, RES_DATA_IS_LEAF, RES_DATA_NAME, RES_DATA_DESC, RES_DATA_RES_URL,
		RES_DATA_SUB_URL, RES_DATA_SHOW_URL, RES_DATA_GUIDE_URL, RES_DATA_TMALL_URL, RES_DATA_ADD_TIME, 
		RES_DATA_QUANTITY, RES_DATA_CATEGORY, RES_DATA_SERIAL, RES_DATA_SERIAL_DESC, RES_DATA_PROD_CODE, 
		RES_DATA_SAP_CODE, RES_DATA_SPEC, RES_DATA_PRICE, RES_DATA_GUIDE, RES_DATA_MIX, RES_DATA_LONG_DESC,
		RES_DATA_FILTER, RES_DATA_IGNORE, RES_DATA_BGRGB, RES_DATA_TITLERGB, RES_DATA_BNAMERGB, RES_DATA_ORDER, RES_DATA_DEFAULT, RES_DATA_JUMP, RES_DATA_REPLY, RES_DATA_SEARCH
	};
	
	//树对象头内容
	String RES_MAIN_PTITLE_TYPE = "ptitle_type";//title 类型
	/**
	 * RES_MAIN_FC_CODE and RES_ACTION_FC both name "fc_code", and the FV pair both name "fv_code";
	 * they sit in different tables, so the shared names do not collide.
	 */
	String RES_MAIN_FC_CODE = "fc_code";
	String RES_MAIN_FV_CODE = "fv_code";
	String RES_MAIN_TITLE_ID = "title_id";//对应centtile
	String RES_MAIN_ACTION_ID = "action_id";
	String RES_MAIN_RES_ID = "res_id";
	String RES_MAIN_PARA_ID = "para_id";
	/**
	 * A ptitle_id of -1 is what upgrade9To10 treats as a row without a ptitle.
	 */
	String RES_MAIN_PTITLE_ID = "ptitle_id";//对应ptitle
	String RES_MAIN_CACHE = "cache"; //是否使用缓存
	
	String[] RES_MAIN_TABLE_ALL_COLUMNS = new String[] { _ID,
		RES_TREE_CODE, RES_PARENT_TREE_CODE, 
		RES_MAIN_FC_CODE, RES_MAIN_FV_CODE, RES_MAIN_TITLE_ID, RES_MAIN_ACTION_ID, RES_MAIN_RES_ID, RES_MAIN_PARA_ID, RES_MAIN_PTITLE_ID, RES_MAIN_CACHE, RES_MAIN_PTITLE_TYPE
	};
	
	//树对象标题
	String RES_TITLE_LEFT_TITLE = "left_title";//左标题
	String RES_TITLE_LEFT_ACTION_ID = "left_action_id";
	String RES_TITLE_CENTER_TITLE = "center_title";
	String RES_TITLE_CENTER_ACTION_ID = "center_action_id";
	String RES_TITLE_RIGHT_TITLE = "right_title";
	String RES_TITLE_RIGHT_ACTION_ID = "right_action_id";
	
	String[] RES_TITLE_TABLE_ALL_COLUMNS = new String[] { _ID,
		RES_TREE_CODE, RES_PARENT_TREE_CODE,  
		RES_TITLE_LEFT_TITLE, RES_TITLE_LEFT_ACTION_ID, RES_TITLE_CENTER_TITLE, RES_TITLE_CENTER_ACTION_ID, RES_TITLE_RIGHT_TITLE, RES_TITLE_RIGHT_ACTION_ID
	};	
	
	
	//树动作
	String RES_ACTION_TYPE = "type";// 动作类型---右边按钮类型
	String RES_ACTION_NORMAL_URL = "normal_url";   // button normal url
	String RES_ACTION_PRESSED_URL = "pressed_url"; // button pressed url
	/**
	 * The download URL is stored under the plain column name "url".
	 */
	String RES_ACTION_DOWNLOAD_URL = "url"; // action download url
	String RES_ACTION_FC = "fc_code";
	String RES_ACTION_FV = "fv_code";
	String RES_ACTION_NAME = "name"; // action name
	String RES_ACTION_PACKAGE = "package"; // action package name
	String RES_ACTION_USER_OP = "user_operation"; // action 标识
	
	String[] RES_ACTION_TABLE_ALL_COLUMNS = new String[] { _ID,
		RES_ACTION_USER_OP, RES_ACTION_TYPE, 
		RES_ACTION_NAME, RES_ACTION_FC, RES_ACTION_FV, RES_ACTION_NORMAL_URL, RES_ACTION_PRESSED_URL, RES_ACTION_DOWNLOAD_URL, RES_ACTION_PACKAGE
	};	
	
	//树内容--view pager display
	String RES_PARA_CONTENT = "content";
	
	/**
	 * res_para has just _ID and a single TEXT content column.
	 */
	String[] RES_PARA_TABLE_ALL_COLUMNS = new String[] { _ID,
		RES_PARA_CONTENT
	};	
}

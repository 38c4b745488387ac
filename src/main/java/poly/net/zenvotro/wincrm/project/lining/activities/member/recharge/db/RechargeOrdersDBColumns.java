/*
 * Names the local SQLite table that holds recharge orders and each of its columns, and lists all
 * column names as one array that queries use as their projection. The open helper builds its
 * CREATE TABLE statement from these constants, and the operator uses them as ContentValues keys,
 * selection terms and cursor lookups. Renaming a value here therefore changes the stored schema as
 * well as every query. _ID comes from BaseColumns.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.db;

import android.provider.BaseColumns;

public interface RechargeOrdersDBColumns extends BaseColumns {

    /*create table <table_name>   */
    String RECHARGE_ORDERS_TABLE_NAME        = "recharge_orders";

    /*columns with <table_name> */
    String ORDER_NO                          = "orderno";        /*TEXT*/
    /**
     * USER and MEMBER_CARD_NO are matched together by the operator's list queries, so a row is
     * listed only when both values are equal.
     */
    String USER                              = "user";           /*TEXT*/
    String MEMBER_CARD_NO                    = "member_card_no"; /*TEXT*/
    String CINEMA_POI                        = "cinema_poi";     /*TEXT*/
    String CINEMA_NAME                       = "cinema_name";    /*TEXT*/
    /**
     * The recharge suite columns hold plain text copied from and back into the order object
     * without parsing.
     */
    String RECHARGE_SUITE_ID                 = "recharge_suite_id";   /*TEXT*/
    String RECHARGE_SUITE_NAME               = "recharge_suite_name"; /*TEXT*/
    String RECHARGE_SUITE_DESC               = "recharge_suite_desc";     /*TEXT*/
    String RECHARGE_SUITE_EXPIRED            = "recharge_suite_expired";  /*TEXT*/
    /**
     * The two money columns are REAL (double) in SQLite, but the operator reads them back with
     * getFloat, which narrows them to float precision.
     */
    String PAY_MONEY                         = "pay_money";            /*REAL*/
    String RECHARGE_MONEY                    = "recharge_money";       /*REAL*/
    /**
     * Kept as TEXT, and every operator query sorts on it descending, so "newest first" means the
     * greatest string in SQLite text ordering.
     */
    String CREATED_TIME                      = "created_time";         /*TEXT*/
    /**
     * The INTEGER affinity means a selection argument such as "2" is compared numerically and
     * matches a stored 2. The operator reads this column back with getString.
     */
    String STATUS                            = "status";               /*INTEGER*/
    String PAY_METHOD                        = "pay_method";           /*TEXT*/
    String ALIPAY_PUBKEY                     = "alipay_pubkey";        /*TEXT*/
    String ALIPAY_ORDERINFO                  = "alipay_order_info";    /*TEXT*/
    String ALYPAY_ORDER_SIGNATURE            = "alipay_order_signature"; /*TEXT*/

    /*create recharge orders table columns info*/
    String[] RECHARGE_ORDERS_TABLE_ALL_COLUMNS = {
                _ID,
                ORDER_NO,
                USER,
                MEMBER_CARD_NO,
                CINEMA_POI,
                CINEMA_NAME,
                RECHARGE_SUITE_ID,
                RECHARGE_SUITE_NAME,
                RECHARGE_SUITE_DESC,
                RECHARGE_SUITE_EXPIRED,
                PAY_MONEY,
                RECHARGE_MONEY,
                CREATED_TIME,
                STATUS,
                PAY_METHOD,
                ALIPAY_PUBKEY,
                ALIPAY_ORDERINFO,
                ALYPAY_ORDER_SIGNATURE,
                };
}

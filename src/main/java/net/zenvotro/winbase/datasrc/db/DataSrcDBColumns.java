/*
 * Names the two cache tables and their columns; each nested class inherits _ID from BaseColumns,
 * which keys the error code table, while the data source table keys on src_name.
 */
package net.zenvotro.winbase.datasrc.db;

import android.provider.BaseColumns;

/**
 *
 * 数据源访问相关数据库列定义类
 *
 */
public class DataSrcDBColumns {

    /**
     * 数据源表
     */
    public static class TbDataSrc implements BaseColumns {

        public static final String TB_NAME = "CRM_DATA_SRC";

        public static final String SRC_NAME = "src_name";

        public static final String SRC_DATA = "src_data";
    }

    /**
     * 错误编码表
     */
    public static class TbErrorCode implements BaseColumns {
        public static final String TB_NAME = "CRM_ERROR_CODE_DESC";

        public static final String ERROR_DESC = "error_desc";
    }
}

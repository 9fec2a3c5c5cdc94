/*
 * Keeps a local record of each pay order in the SQLite table t_HistoryOrder and moves it through
 * status flags. insertOrder adds a row with isQuery 0, markThirtyMinsOrder sets isThirtyMinsOrder
 * to 1, and getPendingOrders returns those rows still at isQuery 0. Rows at isQuery 1 and
 * isCPNotify 0 are read by getQueryResultsPendingNotify. updateCpNotify sets isCPNotify to 1, and
 * getUnsyncedNotifyOrders then returns the row until markServerSynced sets isServerSync to 1,
 * after which deleteSyncedOrders removes it. Every method uses the same database from DaoFactory.
 */
package cn.uc.paysdk.core.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.uc.paysdk.lib.database.DaoFactory;
import cn.uc.paysdk.lib.codec.StringEncoder;
import cn.uc.paysdk.lib.logger.Logs;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 历史订单的增删查改处理
 */
public class HistoryOrderDao {
    private static String LOG_TAG = "HistoryOrderDao";
    
    /**
     * 检查所有未同步的通知CP的记录
     * 
     * @param context
     * @return
     */
    public static ArrayList<HistoryOrder> getUnsyncedNotifyOrders(Context context) {
        Logs.d(LOG_TAG, "\u5f00\u59cb\u67e5\u8be2\u5df2\u7ecf\u5b8c\u6210\u901a\u77e5CP\u4f46\u8fd8\u672a\u5c06\u901a\u77e5\u7ed3\u679c\u901a\u77e5\u7ed9\u670d\u52a1\u5668\u7684\u8ba2\u5355");
        SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
        
        // Selects rows already marked isCPNotify and isQuery but not yet isServerSync; only id,
        // tradeId and CPResp are copied from each row into the HistoryOrder.
        Cursor cursor = db.rawQuery("select historyOrderId,tradeId,CPResp  from t_HistoryOrder where isCPNotify = 1 and isQuery = 1 and isServerSync = 0", null);
        
        ArrayList<HistoryOrder> results = new ArrayList<HistoryOrder>();
        while(cursor.moveToNext()) {
            HistoryOrder order = new HistoryOrder();
            order.id = cursor.getInt(cursor.getColumnIndex("historyOrderId"));
            order.tradeId = cursor.getString(cursor.getColumnIndex("tradeId"));
            order.cpResp = cursor.getString(cursor.getColumnIndex("CPResp"));
            results.add(order);
            Logs.d(LOG_TAG, "\u67e5\u8be2\u5230\u4e00\u6761[tradeId:"+order.tradeId+"]");
        }
        cursor.close();
        Logs.d(LOG_TAG, "\u5b8c\u6210\u67e5\u8be2\u5df2\u7ecf\u5b8c\u6210\u901a\u77e5CP\u4f46\u8fd8\u672a\u5c06\u901a\u77e5\u7ed3\u679c\u901a\u77e5\u7ed9\u670d\u52a1\u5668\u7684\u8ba2\u5355");
        // No matching rows gives an empty list, never null, so callers can loop without a check.
        return results;
    }
    
    /**
     * 更新通知CP完成的记录
     * 
     * @param context
     * @param tradeId
     *                不为空时更新该订单的isCPNotify、isQuery和CPResp，为空时不做更新
     * @param cpResp
     */
    public static void updateCpNotify(Context context, String tradeId, String cpResp) {
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("update t_HistoryOrder set isCPNotify = 1, isQuery = 1 ,CPResp = ?");
            // A null or empty tradeId skips both the update and the success log, because the
            // statement has no where clause until this branch adds one and would otherwise rewrite
            // every row.
            if (!TextUtils.isEmpty(tradeId)) {
                sql.append(" where tradeId = ?");
                SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
                // String.valueOf turns a null cpResp into the text "null" before it is bound.
                db.execSQL(sql.toString(), new Object[] { String.valueOf(cpResp), tradeId });
                
                Logs.d(LOG_TAG, "\u66f4\u65b0CP\u901a\u77e5\u72b6\u6001\u5230\u6570\u636e\u5e93\u6210\u529f\uff08set isQuery=1, isCPNotify=1)[tradeId:"+tradeId+"]");
            }
        } catch (Exception e) {
            // Failures are only logged and the exception is swallowed, so the caller gets no sign
            // that the flags were not written.
            Logs.e(LOG_TAG, "\u66f4\u65b0CP\u901a\u77e5\u72b6\u6001\u5230\u6570\u636e\u5e93\u5931\u8d25[tradeId:"+tradeId+"][Msg:"+e.getMessage()+"]");
        }
    }
    
    /**
     * 更新同步CP通知记录 
     * 
     * @param context
     * @param tradeId
     *                不为空时将该订单的isServerSync设为1，为空时不做更新
     */
    public static void markServerSynced(Context context, String tradeId) {
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("update t_HistoryOrder set isServerSync = 1 ");
            // As in updateCpNotify, an empty tradeId leaves the statement unrun, because without
            // this clause it would mark every row as synced.
            if (!TextUtils.isEmpty(tradeId)) {
                sql.append(" where tradeId = ?");
                
                SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
                db.execSQL(sql.toString(), new Object[] { tradeId });
                
                Logs.d(LOG_TAG, "\u66f4\u65b0\u540c\u6b65CP\u901a\u77e5\u6210\u529f\u5230\u6570\u636e\u5e93\uff08set isServerSync = 1)[tradeId:"+tradeId+"]");
            }
        } catch (Exception e) {
            Logs.e(LOG_TAG, "\u66f4\u65b0\u540c\u6b65CP\u901a\u77e5\u5931\u8d25\u5230\u6570\u636e\u5e93[tradeId:"+tradeId+"][Msg:"+e.getMessage()+"]");
        }
    }
    
    /**
     * 查询已经从服务器查询到结果 但是还未通知CP的记录
     * 
     * @param context
     * @param tradeId 如果设置此参数 将只查询该tradeId
     * @return
     */
    public static ArrayList<HistoryOrder> getQueryResultsPendingNotify(Context context, String tradeId) {
        Logs.d(LOG_TAG, "\u5f00\u59cb\u67e5\u8be2\u5df2\u7ecf\u4ece\u670d\u52a1\u5668\u67e5\u8be2\u5230\u7ed3\u679c\u4f46\u8fd8\u672a\u901a\u77e5CP\u7684\u8ba2\u5355");
        SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
            
        String sql = "";
        String[] args = null;
        // tradeId is an optional filter; when it is empty, args stays null and rawQuery binds
        // nothing.
        if (!TextUtils.isEmpty(tradeId)) {
            sql = "select historyOrderId,tradeId,queryResult from t_HistoryOrder where isCPNotify = 0 and isQuery = 1 and tradeId = ?";
            args = new String[] { tradeId };
        } else { 
            sql = "select historyOrderId,tradeId,queryResult from t_HistoryOrder where isCPNotify = 0 and isQuery = 1";
        }
            
        Cursor cursor = db.rawQuery(sql, args);
            
        ArrayList<HistoryOrder> results = new ArrayList<HistoryOrder>();
        while(cursor.moveToNext()) {
            HistoryOrder order = new HistoryOrder();
            order.id = cursor.getInt(cursor.getColumnIndex("historyOrderId"));
            order.tradeId = cursor.getString(cursor.getColumnIndex("tradeId"));
            // Reverses the write in updateQueryResult: URL decoding first, then
            // StringEncoder.decode.
            order.queryResult = StringEncoder.decode(URLDecoder.decode(cursor.getString(cursor.getColumnIndex("queryResult"))));
            results.add(order);
                
        }
        cursor.close();
        
        return results;
    }
    
    /**
     * 更新查询结果
     * 
     * @param context
     * @param tradeId
     * @param safeParam
     */
    public static void updateQueryResult(Context context, String tradeId, String safeParam) {
        try {
            
            // StringEncoder output is URL-encoded, which turns any single quote into %27, so the
            // value spliced between the quotes below cannot end the SQL literal.
            safeParam = URLEncoder.encode(StringEncoder.encode(safeParam));
            StringBuffer sql = new StringBuffer();
            // Setting isQuery to 0 here keeps a thirty-minute row visible to getPendingOrders,
            // where a non-empty queryResult lets an expired row be set to 2.
            sql.append("update t_HistoryOrder set queryResult = '").append(safeParam).append("',isQuery = 0");
            sql.append(" where tradeId = ?");
            
            SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
            // A null tradeId is bound as the text "null" by String.valueOf.
            db.execSQL(sql.toString(), new Object[] { String.valueOf(tradeId) });
            
            Logs.d(LOG_TAG, "\u66f4\u65b0\u67e5\u8be2\u7ed3\u679c\u5230\u6570\u636e\u5e93\u6210\u529f[tradeId:"+tradeId+"]");
        } catch (Exception e) {
            Logs.e(LOG_TAG, "\u66f4\u65b0\u67e5\u8be2\u7ed3\u679c\u5230\u6570\u636e\u5e93\u5931\u8d25[tradeId:"+tradeId+"][Msg:"+e.getMessage()+"]");
        }
    }
    
    /**
     * 插入新定单
     * 
     * @param context
     * @param tradeId
     * @param orderTime
     * @param safeParam
     */
    public static void insertOrder(Context context, String tradeId, String orderTime, String safeParam) {
        try {
                
            // Uses the same two-step encoding as updateQueryResult, so getPendingOrders can decode
            // ext_info by undoing both steps.
            safeParam = URLEncoder.encode(StringEncoder.encode(safeParam));
            
            StringBuffer sql = new StringBuffer();
            // isQuery is written as a literal 0, tradeId and orderTime are bound as parameters,
            // and the encoded ext_info is placed inside quotes; this statement does not set the
            // other flag columns.
            sql.append("insert into t_HistoryOrder (tradeId,isQuery,order_time,ext_info) values (")
                .append("?,")
                .append("0").append(",")
                .append("?,")
                .append("'").append(safeParam).append("');");
                
            
            SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
            db.execSQL(sql.toString(), new Object[] { String.valueOf(tradeId), String.valueOf(orderTime) });
                        
            Logs.d(LOG_TAG, "\u5411\u6570\u636e\u5e93\u63d2\u5165\u8ba2\u5355\u6210\u529f[tradeId:"+tradeId+"]");
        } catch (Exception e) {
            Logs.e(LOG_TAG, "\u5411\u6570\u636e\u5e93\u63d2\u5165\u8ba2\u5355\u5931\u8d25[tradeId:"+tradeId+"][Msg:"+e.getMessage()+"]");
        }
    }
    
    
    /**
     * 标记tradeid为30分钟未完成订单，如果tradeId为空则标记所有为0的记录
     * 
     * @param context
     * @param tradeId
     */
    public static void markThirtyMinsOrder(Context context, String tradeId) {
        try {
            StringBuffer sql = new StringBuffer();
            // Starts as an empty array so that the branch with no placeholder binds nothing.
            Object[] args = new Object[0];
            sql.append("update t_HistoryOrder set isThirtyMinsOrder = 1");
            if (!TextUtils.isEmpty(tradeId)) {
                sql.append(" where tradeId = ?");
                args = new Object[] { tradeId };
            } else { // 如果tradeId为空则标记所有为0的记录
                // Rows already at 1, or set to 2 by getPendingOrders, are left as they are.
                sql.append(" where isThirtyMinsOrder = 0");
            }
            
            SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
            db.execSQL(sql.toString(), args);
            
            Logs.d(LOG_TAG, "转换为30分钟订单成功[tradeId:"+tradeId+"]");
        } catch (Exception e) {
            Logs.e(LOG_TAG, "转换为30分钟订单失败[tradeId:"+tradeId+"][Msg:"+e.getMessage()+"]");
        }
    }
    
    /**
     * 获取30分钟订单，并将已过期且已有查询结果的订单标记为废弃
     * 
     * @param context
     * @return
     */
    public static ArrayList<HistoryOrder> getPendingOrders(Context context) {
        // Collects, as comma-separated text, the ids of expired rows that already have a query
        // result; these rows are set aside after the loop.
        String ids = "";
        
        SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);

        // Only thirty-minute rows still at isQuery 0 are read; rows at 2 no longer match this
        // query.
        Cursor cursor = db.rawQuery("select historyOrderId,tradeId,ext_info,order_time," +
                "queryResult from t_HistoryOrder where isThirtyMinsOrder = 1 and isQuery = 0", null);
        ArrayList<HistoryOrder> pendingOrders = new ArrayList<HistoryOrder>();
        
        Logs.d(LOG_TAG, "\u5f00\u59cb\u67e5\u8be230\u5206\u949f\u8ba2\u5355");
        while(cursor.moveToNext()) {
            HistoryOrder order = new HistoryOrder();
            order.id = cursor.getInt(cursor.getColumnIndex("historyOrderId"));
            order.tradeId = cursor.getString(cursor.getColumnIndex("tradeId"));
            // ext_info is decoded in the reverse order of insertOrder, while queryResult below is
            // kept as stored and is only checked for emptiness here.
            order.extInfo = StringEncoder.decode(URLDecoder.decode(cursor.getString(cursor.getColumnIndex("ext_info"))));
            order.orderTime = cursor.getString(cursor.getColumnIndex("order_time"));
            
            try {
                order.queryResult = cursor.getString(cursor.getColumnIndex("queryResult"));
            } catch (Exception e) {
                // 忽略读取queryResult时的异常
            }
            
            // A row less than seven days old is returned. So is a row whose orderTime is null,
            // shorter than 14 characters or unparsable, because isOrderExpired treats it as not
            // expired.
            if (!isOrderExpired(order.orderTime)) {
                pendingOrders.add(order);
                Logs.d(LOG_TAG, "\u67e5\u8be2\u5230\u4e00\u6761[tradeId:"+order.tradeId+"]");
            } else {
                if (!TextUtils.isEmpty(order.queryResult)) {
                    // 已过期且有结果的订单 稍后标记为废弃
                    ids += order.id + ",";
                } else {
                    // 已过期但没有结果的订单 仍然加入列表
                    pendingOrders.add(order);
                    Logs.d(LOG_TAG, "\u67e5\u8be2\u5230\u4e00\u6761[tradeId:"+order.tradeId+"]");
                }
            }
        }
        
        cursor.close();
        
        Logs.d(LOG_TAG, "\u5b8c\u6210\u67e5\u8be230\u5206\u949f\u8ba2\u5355");
        
        // 设置订单废弃标识
        if (!TextUtils.isEmpty(ids)) {
            // Drops the trailing comma: rows 3 and 7 build "3,7,", which becomes "3,7" and gives
            // the clause in (3,7).
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
            
            StringBuffer sqlUpdate = new StringBuffer();
            sqlUpdate.append("update t_HistoryOrder set isThirtyMinsOrder = 2");
            sqlUpdate.append(" where historyOrderId in ("+ids+");");
            
            // Runs after the cursor is closed; the rows it sets to 2 are already left out of the
            // returned list.
            db.execSQL(sqlUpdate.toString());
            
            Logs.d(LOG_TAG, "\u8bbe\u7f6e\u8ba2\u5355\u5e9f\u5f03\u6807\u8bc6(\u8d85\u8fc748\u5c0f\u65f6)[ids:"+ids+"]");
        }
        
        return pendingOrders;
    }
    
    /**
     * 判断订单是否已超过1周
     * 
     * @param orderTime
     * @return
     */
    private static boolean isOrderExpired(String orderTime) {
        try {
            // Text shorter than 14 characters skips the check and returns false.
            if (orderTime.length() >= 14) { // 判断orderTime.length()容错
                
                // The first 14 characters are read as yyyyMMddHHmmss and tagged GMT+8, so the
                // parsed instant comes from that offset, not from the device's zone.
                String curDateStr = orderTime.substring(0, 14) + " GMT+8";
                
                Calendar current = Calendar.getInstance();
                current.setTime(new Date());
                
                Calendar paramTime = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
                format.setTimeZone(TimeZone.getDefault());
                paramTime.setTime(format.parse(curDateStr));
                
                // Example: a stamp eight days old gives 691200 seconds, which is above 604800, so
                // true; one exactly seven days old gives 604800, which is not above it, so false;
                // a future stamp gives a negative value and false.
                long interval = current.getTimeInMillis() - paramTime.getTimeInMillis();
                long left = interval / 1000;
                // 604800秒 = 1周
                if (left > 604800) {
                    return true;
                }
            }
        } catch (Exception e) {
            
        }
        // A parse error or a null orderTime also reaches this line, so any failure counts as not
        // expired.
        return false;
    }
    
    /**
     * 删除已经同步到服务器的历史订单
     */
    public static void deleteSyncedOrders() {
        StringBuffer sql = new StringBuffer();
        // Removes every row with isServerSync 1, whatever its other flags. There is no try block,
        // so database errors reach the caller, unlike in the update methods.
        sql.append("delete from t_HistoryOrder where isServerSync = 1;");
        
        // 从数据库中删除
        SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
        db.execSQL(sql.toString());
        
        Logs.d(LOG_TAG, "\u4ece\u6570\u636e\u5e93\u5220\u9664\u5df2\u540c\u6b65CP\u901a\u77e5\u72b6\u6001(isServerSync = 1)\u8ba2\u5355!");
    }
    
}

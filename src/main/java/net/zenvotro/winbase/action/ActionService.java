/*
 * On an IntentService worker thread, looks up the due action by its hash and offers it to the
 * process classes registered for its type until one accepts. It then raises the action's execution
 * count. Intents are handled one at a time, so two actions are processed in turn, each fully,
 * before the next.
 */
package net.zenvotro.winbase.action;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import java.util.List;

import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 执行到时的动作: 由 {@link ActionReceiver} 启动 (extras type, action, actionId, hash), 按哈希从动作表读出
 * 动作, 交给该类型的处理类 (按优先级, 直到有一个处理成功), 再把执行次数加一.
 */
public class ActionService extends IntentService {
    private static final String TAG = ActionService.class.getSimpleName();

    public ActionService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Missing type or action extras read as -1.
        int type = intent.getIntExtra("type", -1);
        int action = intent.getIntExtra("action", -1);
        String hash = intent.getStringExtra("hash");

        BaseDBOperator dbOperator = BaseDBOperator.getInstance(getApplicationContext());
        // String.valueOf turns a null hash into the text "null". At most one row is read.
        List<ActionItemModel> items = dbOperator.getActionItemModels("hash=?",
                new String[] { String.valueOf(hash) }, null, null, null, 1);
        if (items.isEmpty()) {
            WinLog.W(TAG, "no action stored for hash: " + hash);
            return;
        }
        ActionItemModel item = items.get(0);

        List<Class<?>> processes = ActionHolder.getInstance(getApplicationContext())
                .getActionProcessClass(type);
        if (processes != null) {
            for (Class<?> cls : processes) {
                try {
                    // Each process is created fresh through its no-argument constructor. A class
                    // that fails to build, or throws, is logged and the next one is tried.
                    ActionProcess process = (ActionProcess) cls.newInstance();
                    // The first process that returns true ends the search. Processes are tried in
                    // the order ActionHolder gives them.
                    if (process.processAction(action, item, null)) {
                        break;
                    }
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
        } else {
            WinLog.W(TAG, "no process for action type: " + type);
        }

        // The count is raised whether or not any process handled the action, and also when no
        // process is registered for the type.
        ContentValues values = new ContentValues();
        values.put("exe", item.mExe + 1);
        dbOperator.updateActionRecord(values, "_id=?", new String[] { String.valueOf(item.mRowId) });
    }
}

/*
 * Collects a set of expected message strings and calls back once every one of them has been passed
 * to fire, in any order. The firing flag keeps later fire calls from calling back again until
 * reset clears it and restores the same expected messages.
 */
package net.zenvotro.winscanner.core;

import java.util.HashSet;
import java.util.Set;

import net.zenvotro.winbase.winlog.WinLog;

public class Trigger {
    private Set<String> msgSet = new HashSet<String>();
    private volatile boolean firing = false;

    private OnTrigger onTrigger;
    private String[] msgs;

    public void setTriggerCallback(OnTrigger onTrigger) {
        this.onTrigger = onTrigger;
    }

    public void expect(String... msgs) {
        this.msgs = msgs;
        msgSet.clear();
        if (null != this.msgs) {
            for (String msg : this.msgs) {
                msgSet.add(msg);
            }
        }
    }

    public void fire(String msg) {
        WinLog.d("trigger", "fire " + msg);
        msgSet.remove(msg);
        // Unknown or repeated messages change nothing; with nothing expected, the first fire
        // triggers.
        if (msgSet.isEmpty() && !firing) {
            firing = true;
            if (null != onTrigger) {
                onTrigger.onTrigger(this);
            }
        }
    }

    public void reset() {
        this.firing = false;
        expect(this.msgs);
    }

    public boolean isFired() {
        return firing;
    }

    public interface OnTrigger {
        void onTrigger(Trigger trigger);
    }
}

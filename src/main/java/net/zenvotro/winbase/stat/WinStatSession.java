/*
 * Decides whether coming back from the background continues the same session or starts a new one.
 * sessionOnStop and sessionOnStart feed a small state machine. Leaving starts a 10-second test
 * clock, then a clock of mTimeOutSeconds, both on one daemon Timer whose tasks post timeout events
 * back into the machine. sessionOnStart returns true only when the machine moves from the
 * timed-out state to active.
 */
package net.zenvotro.winbase.stat;

import java.util.Timer;
import java.util.TimerTask;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 应用退到后台后在超时间隔内恢复，这个恢复动作和前面的会话算是同一次会话；
 * 超时之后再恢复则算作新的会话。
 */
public class WinStatSession {
    public boolean mIsTimeOut = false;
    /**
     * Read when the count clock is scheduled. Example: with 600 s, the app must stay in the
     * background 10 s plus 600 s, 610 s in all, before the next start counts as a new session.
     */
    public int mTimeOutSeconds = 10 * 60; // 超时间隔10分钟

    private WinLog mLogWrapper;
    private static WinStatSession sInstance;

    /**
     * Only one pending task is held; starting a clock overwrites this field, and cacelTimeTask
     * cancels and clears it.
     */
    private TimerTask mTimerTask;
    private Timer mTimer;
    private SessionStateMachine mSessionStateMachine = new SessionStateMachine(this);

    private WinStatSession() {
        // A daemon Timer, so its thread does not keep the process alive; timeout events run on
        // that thread, not on the caller's.
        mTimer = new Timer(true);
        initLog();
    }

    public void initLog(){
        mLogWrapper = new WinLog();
    }

    /**
     * Lazily creates the single instance on first call, with no locking.
     */
    static WinStatSession getInstance() {
        if (sInstance == null) {
            sInstance = new WinStatSession();
        }
        return sInstance;
    }

    /**
     * True only when this start ends a timed-out background period.
     */
    public boolean sessionOnStart() {
        mSessionStateMachine.onEvent(SessionStateMachine.EVENT_SESSION_START);
        return mSessionStateMachine.isNewSession();
        
    }

    public void sessionOnStop() {
        mSessionStateMachine.onEvent(SessionStateMachine.EVENT_SESSION_STOP);
    }

    public void cacelTimeTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
    
    private void startCountClock() {
        mLogWrapper.LOG_D("WinStatSession", "here start counter clock!!!");
        mTimerTask = new TimerTask() {
            public void run() {
                mLogWrapper.LOG_D("WinStatSession", "count clock task is arriving!!");
                mSessionStateMachine.onEvent(SessionStateMachine.EVENT_COUNTER_CLOCK_TIMEOUT);
            }
        };
        // Seconds become milliseconds for a one-shot schedule: 600 s becomes 600000 ms.
        mTimer.schedule(mTimerTask, mTimeOutSeconds * 1000);
    }

    private void startTestClock() {
        // 应用转到后台
        mLogWrapper.LOG_D("WinStatSession", "here start test clock!!!");
        mTimerTask = new TimerTask() {
            public void run() {
                mSessionStateMachine.onEvent(SessionStateMachine.EVENT_TEST_CLOCK_TIMEOUT);
            }
        };
        mTimer.schedule(mTimerTask, 10 * 1000);
    }

    /**
     * As an inner class it starts and cancels clocks on the enclosing session; the constructor
     * argument is not used. Events not handled in the current state are ignored.
     */
    private class SessionStateMachine {
        public static final int EVENT_SESSION_START = 0;
        public static final int EVENT_SESSION_STOP = 1;
        public static final int EVENT_TEST_CLOCK_TIMEOUT = 2;
        public static final int EVENT_COUNTER_CLOCK_TIMEOUT = 3;

        public static final int STATE_ACTIVE = 0;
        public static final int STATE_NOACTIVE_TEST_RUNNING = 1;
        public static final int STATE_NOACTIVE_COUNT_RUNNING = 2;
        public static final int STATE_NOACTIVE_TIMEOUT = 3;

        private int mState = STATE_ACTIVE;
        private int mPreState = STATE_ACTIVE;

        public SessionStateMachine(WinStatSession session) {

        }

        /**
         * The state before this event is saved first, so isNewSession can compare it with the
         * state after.
         */
        public void onEvent(int event) {
            mPreState = mState;
            switch (mState) {
                case STATE_ACTIVE:
                    stateActiveOnEvnet(event);
                    break;
                case STATE_NOACTIVE_TEST_RUNNING:
                    stateTestRuningOnEvent(event);
                    break;
                case STATE_NOACTIVE_COUNT_RUNNING:
                    stateCountRuningOnEvent(event);
                    break;
                case STATE_NOACTIVE_TIMEOUT:
                    stateNoActiveOnEvent(event);
                    break;
                default:
                    break;
            }
        }

        public void stateActiveOnEvnet(int event) {
            switch (event) {
                // Only a stop leaves the active state; repeated starts while active change
                // nothing.
                case EVENT_SESSION_STOP:
                    mState = STATE_NOACTIVE_TEST_RUNNING;
                    startTestClock();
                    break;
                default:
                    break;
            }
        }

        public void stateTestRuningOnEvent(int event) {
            switch (event) {
                // Here and in the count state, a start cancels the pending task and continues the
                // same session.
                case EVENT_SESSION_START:
                    mState = STATE_ACTIVE;
                    cacelTimeTask();
                    break;
                case EVENT_TEST_CLOCK_TIMEOUT:
                    mState = STATE_NOACTIVE_COUNT_RUNNING;
                    startCountClock();
                    break;
                default:
                    break;
            }
        }

        public void stateCountRuningOnEvent(int event) {
            switch (event) {
                case EVENT_SESSION_START:
                    mState = STATE_ACTIVE;
                    cacelTimeTask();
                    break;
                case EVENT_COUNTER_CLOCK_TIMEOUT:
                    mState = STATE_NOACTIVE_TIMEOUT;
                    // The task has already fired; cancelling only clears the stored reference.
                    cacelTimeTask();
                    break;
                default:
                    break;
            }
        }

        public void stateNoActiveOnEvent(int event) {
            switch (event) {
                case EVENT_SESSION_START:
                    mState = STATE_ACTIVE;
                    break;
                default:
                    break;
            }
        }
        
        /**
         * Example: after a stop, 10 s and 600 s pass and the state is timed out; a start sets
         * mPreState to timed out and mState to active, so this is true. A second start leaves both
         * active, so it is false.
         */
        public boolean isNewSession() {
            return mState == STATE_ACTIVE && mPreState == STATE_NOACTIVE_TIMEOUT;
        }
    }
}

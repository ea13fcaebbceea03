/*
 * Keeps per-thread timing records for the phases of a request: an insertion-ordered list for
 * reporting and a stack for matching phase starts with their ends. Both are created together on
 * first access on each thread and held in one static ThreadLocal, so every instance sees the same
 * per-thread data. The timeout threshold is ordinary instance state, shared by all threads.
 * toString renders the current thread's list as one line.
 */
package com.huawei.jaguar.commons.sdk.log.statelog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class StateInfoManager {
    /**
     * Compared by the caller against elapsed milliseconds; it is shared across threads, unlike the
     * records.
     */
    private long timeOutValue;

    /**
     * Static, so every instance shares one ThreadLocal, and each thread sees only its own holder.
     */
    private static ThreadLocal<StateInfoStack> stateInfoListLocal = new ThreadLocal<StateInfoStack>();

    public long getTimeOutValue() {
        return timeOutValue;
    }

    public void setTimeOutValue(long timeOutValue) {
        this.timeOutValue = timeOutValue;
    }

    public List<StateInfo> getStateInfoList(){
        // Both getters build the list and the stack together, so whichever runs first, the other
        // finds the same holder.
        if(null == stateInfoListLocal.get()){
            StateInfoStack infoStack = new StateInfoStack();
            infoStack.setInfos(new ArrayList<StateInfo>(10));
            infoStack.setStack(new Stack<StateInfo>());
            stateInfoListLocal.set(infoStack);
        }
        return stateInfoListLocal.get().getInfos();
    }

    public Stack<StateInfo> getStateInfoStack(){
        if(null == stateInfoListLocal.get()){
            StateInfoStack infoStack = new StateInfoStack();
            infoStack.setInfos(new ArrayList<StateInfo>(10));
            infoStack.setStack(new Stack<StateInfo>());
            stateInfoListLocal.set(infoStack);
        }
        return stateInfoListLocal.get().getStack();
    }

    public void clearStateInfoList(){
        // Both collections are emptied but stay attached to the thread, so later calls reuse them.
        getStateInfoList().clear();
        getStateInfoStack().clear();
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("phases={");
        // A record named "svc#f" with start 100, end 250 and extend info "x" appends
        // "svc#f=spanTime[100,250]_extendInfo[x],".
        for(StateInfo state:stateInfoListLocal.get().getInfos()){
            sb.append(state.getPhaseName()).append("=spanTime[").append(state.getStartTime()).append(",")
                    .append(state.getEndTime()).append("]_extendInfo[").append(state.getExtendInfo()).append("],");
        }
        //最后一个，字符清理，避免出现下面的字符串
        //phases={serviceA#f1=[startTime,endTime],serviceA#f2=[startTime,endTime],serviceA#f3=[startTime,endTime],},
        sb.deleteCharAt(sb.length()-1);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Pairs the list and stack so one ThreadLocal slot holds both.
     */
    class StateInfoStack {
        private List<StateInfo> infos ;
        private Stack<StateInfo> stack;

        public List<StateInfo> getInfos() {
            return infos;
        }

        public void setInfos(List<StateInfo> infos) {
            this.infos = infos;
        }

        public Stack<StateInfo> getStack() {
            return stack;
        }

        public void setStack(Stack<StateInfo> stack) {
            this.stack = stack;
        }
    }
}

/*
 * Asks an outside broadcast receiver to change a thread's scheduling priority or to pin a thread
 * to a CPU core. Both methods send the same action, marked with type 0 for priority or type 1 for
 * core binding. A request whose thread ID is not positive is dropped without being sent.
 */
package com.lanbevel.dofservice.utils;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.lanbevel.common.AndroidContext;

public final class DispatchUtil {

  @SuppressLint("WrongConstant")
  public static void dispatchPriority(int threadID, int sched_priority) {
    if (threadID > 0) {
      Intent intent = new Intent("com.broadcasereceiver.action.DISPATCH");
      intent.putExtra("type", 0);
      intent.putExtra("threadID", threadID);
      // A priority of zero or less is left out, so the receiver gets only the thread ID.
      if (sched_priority > 0) {
        intent.putExtra("sched_priority", sched_priority);
      }
      intent.addFlags(0x01000000);
      AndroidContext.get().sendBroadcast(intent);
    }
  }

  @SuppressLint("WrongConstant")
  public static void bindingCore(int threadID, int cpuIndex) {
    // Core indices start at 0; negative ones are dropped.
    if (threadID > 0 && cpuIndex >= 0) {
      Intent intent = new Intent("com.broadcasereceiver.action.DISPATCH");
      intent.putExtra("type", 1);
      intent.putExtra("threadID", threadID);
      intent.putExtra("cpuIndex", cpuIndex);
      intent.addFlags(0x01000000);
      AndroidContext.get().sendBroadcast(intent);
    }
  }
}

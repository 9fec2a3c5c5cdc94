/*
 * Handle for a started request that pairs the loader's task id and the command with the task, so a
 * caller can cancel it; toString prints the command in hex.
 */
package com.pp.httploader;

import com.pp.httploader.async.Task;

public class TaskInfo {

  public final int taskId;

  public final Task task;

  public final int command;

  public TaskInfo(int taskId, int command, Task task) {
    this.taskId = taskId;
    this.task = task;
    this.command = command;
  }

  public void cancel() {
    if(task != null) {
      task.cancel();
    }
  }

  @Override
  public String toString() {
    return "PPTaskInfo [taskId=" + taskId + ", task=" + task + ", command=" + Integer.toHexString(command) + "]";
  }

}

/*
 * Holds a task's current step, its ordered list of steps and a task id, and moves the current step
 * forward along that list. Subclasses write their own fields after these when parceling.
 */
package com.naver.plug.moot.sos.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StepBaseData implements Parcelable {

  /**
   * Starts at READY; if READY is not in the history, the first advanceStep moves to the history's
   * first entry.
   */
  public Step step = Step.READY;

  private ArrayList<Step> history = new ArrayList<Step>();

  private int taskId;

  StepBaseData() {

  }

  /**
   * Order must match writeToParcel: step, then taskId, then history.
   */
  StepBaseData(Parcel in) {
    this.step = (Step) in.readSerializable();
    this.taskId = in.readInt();
    this.history = (ArrayList<Step>) in.readSerializable();
  }

  public int getTaskId() {
    return taskId;
  }

  public void setTaskId(int taskId) {
    this.taskId = taskId;
  }

  public void setHistory(ArrayList<Step> history) {
    this.history = history;
  }

  // Moves to the step following the current one in the history list.
  public void advanceStep() {
    // A null or empty history sends the task straight to DONE. A current step missing from history
    // gives index -1, so it moves to the first entry. The last step stays where it is: at index 2
    // of 3 entries nothing changes.
    if (history != null && history.size() > 0) {
      if (step != null) {
        int index = 0;

        if (history != null) {
          index = history.indexOf(step);
        }

        if (history != null && index + 1 < history.size()) {
          step = history.get(index + 1);
        }
      } else {
        step = history.get(0);
      }
    } else {
      step = Step.DONE;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(this.step);
    dest.writeInt(this.taskId);
    dest.writeSerializable(this.history);
  }

  public static final Parcelable.Creator<StepBaseData> CREATOR =
      new Parcelable.Creator<StepBaseData>() {
        public StepBaseData createFromParcel(Parcel in) {
          return new StepBaseData(in);
        }

        public StepBaseData[] newArray(int size) {
          return new StepBaseData[size];
        }
      };
}

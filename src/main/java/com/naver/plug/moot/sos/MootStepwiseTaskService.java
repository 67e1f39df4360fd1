/*
 * Runs a posting as a chain of steps, one background worker at a time per task. onStartCommand
 * gives a new task an id from the clock, or reuses the id for a retry, then enqueueJob posts the
 * data to a handler thread. WorkHandler picks a worker for the current step, registers it in
 * workers under the task id, and runs it on a three-thread pool. Workers report back through
 * proceedToNextStep, sendProgress, notifySuccess and sendError. Every outcome becomes a
 * MootUploaderEvent that eventHandler posts to EventBus.
 */
package com.naver.plug.moot.sos;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.sos.entity.ProgressInfo;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;
import com.naver.plug.moot.sos.upload.ApiCallWorker;
import com.naver.plug.moot.sos.upload.PhotoWorker;
import com.naver.plug.moot.sos.upload.PostingWorker;
import com.naver.plug.moot.sos.upload.VideoUploadWorker;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a posting as a chain of steps. Each StepBaseData is keyed by getTaskId(), which is both
 * its notification id and the key of its running worker in workers.
 */
public class MootStepwiseTaskService extends Service {

    /**
     * Shared by all tasks handled by this service instance.
     */
    private static final Logger LOG = Logger.getLogger("MootStepwiseTaskService");
    
    /**
     * Task types read from PostingWorker.EXTRA_TASK_TYPE; a missing extra counts as TASK_START.
     */
    public static final int TASK_START = 0;
    public static final int TASK_RETRY = 1;
    public static final int TASK_CANCEL = 2;

    private static final String THREAD_NAME = "messageQueue";

    /**
     * Created with no looper argument in a field initializer, so it is bound to the thread that
     * constructs the service. Events raised on pool or network threads therefore reach EventBus on
     * that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is always a MootUploaderEvent built by broadcastEvent.
            EventBus.post(msg.obj);
        }
    };

    /**
     * Maps task id to the worker running that task's current step; it is read from the handler
     * thread, pool threads and callbacks. An entry means a step is in progress, which is why a
     * retry of that id is ignored.
     */
    private ConcurrentHashMap<Integer, PostingWorker> workers = new ConcurrentHashMap<>();

    /**
     * At most three workers run at once; more are queued by the pool.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    private WorkHandler workHandler;

    /**
     * Starts the thread that processes queued steps one at a time in arrival order; workHandler
     * exists only after this runs.
     */
    public void onCreate() {
        HandlerThread handlerThread = new HandlerThread(THREAD_NAME);
        handlerThread.start();

        workHandler = new WorkHandler(handlerThread.getLooper());
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StepBaseData data = intent.getParcelableExtra(PostingWorker.EXTRA_DATA);
        if (data != null) {
            int taskType = intent.getIntExtra(PostingWorker.EXTRA_TASK_TYPE, TASK_START);
            if (taskType == TASK_CANCEL) {
                cancelTask(data);
            } else if (taskType == TASK_RETRY) {
                // when retry posting, get the notificationId from data
                if (data.getTaskId() < 0) {
                    LOG.warn(":::MootStepwiseTaskService : retry posting but notificationId < 0");
                    // The millisecond time times ten is cast to int, keeping only its low 32 bits,
                    // and Math.abs then normally makes the result non-negative.
                    data.setTaskId(Math.abs((int) (System.currentTimeMillis() * 10)));
                }
                
                if (workers.get(data.getTaskId()) == null) {  // 아직 진행중이지 않은 작업일 경우에만 재시도 할 수 있음.
                    enqueueJob(data);
                }
            } else {
                // Each new start gets a fresh id, replacing any id carried in the data.
                data.setTaskId(Math.abs((int) (System.currentTimeMillis() * 10)));
                enqueueJob(data);
            }
        }

        // The service is not restarted by the system if it is killed; pending steps are lost.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the step thread; messages still queued are not processed.
        workHandler.getLooper().quit();
        executor.shutdown();
    }

    /**
     * Reports a failed step and drops the task's worker, so a later TASK_RETRY with the same id is
     * accepted.
     */
    public void sendError(StepBaseData data, String error) {
        MootUploaderEvent event = new MootUploaderEvent();
        event.data = (PostingStepData)data;
        event.type = MootUploaderEvent.BROAD_TYPE.ERROR;
        event.errorMessage = error;

        broadcastEvent(event);
        removeWorker(data);
    }

    public boolean cancelTask(StepBaseData data) {
        if (data == null) {
            return true;
        }

        // A step still waiting in the work queue is dropped too.
        workHandler.removeMessages(data.getTaskId());
        PostingWorker p = workers.get(data.getTaskId());
        if (p != null) {
            p.cancel();
        } else {
            // With no running worker, nothing else clears the task's notification, which shares
            // the task id.
            NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.cancel(data.getTaskId());
        }

        removeWorker(data);

        MootUploaderEvent event = new MootUploaderEvent();
        event.data = (PostingStepData)data;
        event.type = MootUploaderEvent.BROAD_TYPE.CANCEL;
        broadcastEvent(event);

        return true;
    }

    /**
     * A SUCCESS event is sent for each successful step, but the worker is released only when the
     * whole chain has reached Step.DONE.
     */
    public void notifySuccess(StepBaseData data) {
        if (data == null) {
            return;
        }

        MootUploaderEvent event = new MootUploaderEvent();
        event.data = (PostingStepData)data;
        event.type = MootUploaderEvent.BROAD_TYPE.SUCCESS;
        broadcastEvent(event);

        if(data.step != Step.DONE) {
            return;
        }

        removeWorker(data);
    }

    public void proceedToNextStep(StepBaseData data) {
        if (data == null) {
            sendError(data, null);
            return;
        }

        LOG.debug(":::PostingWorker : getNextStep -> %s -> %s ", data.getTaskId(), data.step);
        // advanceStep sets the next step on the same data object; a null step ends the chain
        // without any further event.
        data.advanceStep();
        if (data.step != null) {
            enqueueJob(data);
        }
    }

    // queue the job on the work handler thread.
    public void enqueueJob(StepBaseData obj) {
        LOG.debug(":::PostingWorker : throwJob %s", obj);
        Message m = new Message();
        m.what = obj.getTaskId();
        m.obj = obj;
        workHandler.sendMessage(m);
    }

    /**
     * Shared by all tasks; it starts at 0, so the first progress call always passes the throttle.
     */
    long lastProgressTime;

    public void sendProgress(StepBaseData data, int progressPercent, int progressNum, int progressTotal) {
        // throttle progress events to one per 100 ms, except for completion
        if (System.currentTimeMillis() - lastProgressTime > 100 || progressPercent == 100) {
            MootUploaderEvent event = new MootUploaderEvent();
            event.data = (PostingStepData)data;
            event.progressInfo = new ProgressInfo(progressPercent, progressNum, progressTotal);
            event.type = MootUploaderEvent.BROAD_TYPE.PROGRESS;
            broadcastEvent(event);
            lastProgressTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Counts one more saved item on the data itself; the percent is -1 because only the item count
     * and total, from countNewItems, are reported.
     */
    public void notifyEachDownloadComplete(StepBaseData data) {
        MootUploaderEvent event = new MootUploaderEvent();
        event.data = (PostingStepData)data;
        event.data.incrementSaveCount();
        event.progressInfo = new ProgressInfo(-1, event.data.getSaveCount(), event.data.countNewItems());
        event.type = MootUploaderEvent.BROAD_TYPE.EACH_DOWNLOAD_COMEPLETE;
        LOG.debug("rowan++ completedEachItem %d /%d", event.data.getSaveCount(), event.data.countNewItems());
        broadcastEvent(event);
    }


    private void broadcastEvent(MootUploaderEvent event) {
        Message m = Message.obtain();
        m.obj = event;

        eventHandler.sendMessage(m);
    }

    private void removeWorker(StepBaseData data) {
        if (data == null) {
            return;
        }

        workers.remove(data.getTaskId());
    }

    /**
     * Runs on the messageQueue thread, so choosing and registering workers never overlaps between
     * messages.
     */
    class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!(msg.obj instanceof StepBaseData)) {
                return;
            }

            StepBaseData d = (StepBaseData)msg.obj;
            // A DONE or CANCEL step ends processing here, so the chain stops even if such data is
            // enqueued again.
            if (d.step == Step.DONE || d.step == Step.CANCEL) {
                LOG.debug(":::PostingWorker : handleMessage return - postingPhase is %s", d.step.name());
                return;
            }

            PostingWorker p = null;
            if (Step.PHOTO_UPLOAD == d.step) {
                p = new PhotoWorker(MootStepwiseTaskService.this);
                workers.put(d.getTaskId(), p);
            } else if (Step.VIDEO_UPLOAD == d.step) {
                p = new VideoUploadWorker(MootStepwiseTaskService.this);
                workers.put(d.getTaskId(), p);
            } else if (Step.API_CALL == d.step) {
                p = new ApiCallWorker(MootStepwiseTaskService.this);
                workers.put(d.getTaskId(), p);
            } else {
                LOG.debug(":::PostingWorker : no define worker %s", d.step.name());
                // An unsupported step is marked CANCEL and re-queued, which makes the next pass
                // return at the DONE/CANCEL check.
                d.step = Step.CANCEL;
                enqueueJob(d);
            }

            if (p != null) {
                if (p.validateStatus(d)) {
                    MootUploaderEvent event = new MootUploaderEvent();
                    event.data = (PostingStepData)d;
                    event.type = MootUploaderEvent.BROAD_TYPE.GOING;
                    // GOING is broadcast before the worker is submitted to the pool.
                    broadcastEvent(event);

                    p.executeOnExecutor(executor, d);
                } else {
                    // The skipped step's worker is let go, so a retry is not taken as running.
                    removeWorker(d);
                    // A step that fails validation, such as one with no photos, is skipped rather
                    // than treated as an error.
                    proceedToNextStep(d);
                }
            }
        }
    }
}

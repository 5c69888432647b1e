package com.onesignal;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
abstract class l1 extends JobService {
   abstract void a(JobService jobService, JobParameters parameters);

   public boolean onStartJob(JobParameters params) {
      // Returning false ends the job at once, so a() never runs for a job that has no extras.
      if (params.getExtras() == null) {
         return false;
      } else {
         final l1 base = this;
         // Runs the job off the main thread and finishes it without rescheduling.
         (new Thread(new Runnable() {
            public void run() {
               l1.this.a(base, params);
               l1.this.jobFinished(params, false);
            }
         }, "OS_JOBSERVICE_BASE")).start();
         // True keeps the job open until the worker thread calls jobFinished().
         return true;
      }
   }

   public boolean onStopJob(JobParameters params) {
      // True asks the scheduler to reschedule a job that was stopped before the worker finished.
      return true;
   }
}

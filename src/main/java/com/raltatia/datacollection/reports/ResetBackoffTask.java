/*
 * A TimerTask that sets ReportScheduler's shared backoff back to zero when it runs and then
 * cancels its own Timer, so that timer runs no further tasks.
 */
package com.raltatia.datacollection.reports;

import java.util.Timer;
import java.util.TimerTask;

class ResetBackoffTask extends TimerTask
{
    final ReportScheduler scheduler;
    final Timer timer;

    ResetBackoffTask(ReportScheduler reportScheduler, Timer timer)
    {
        this.scheduler = reportScheduler;
        this.timer = timer;
    }

    @Override
    public void run()
    {
        ReportScheduler.backoffMillis = 0;
        timer.cancel();
    }
}

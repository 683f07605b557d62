/*
 * Quartz job that, each time its trigger fires, posts a PlanActivityEvent on the default EventBus
 * carrying the reboot flag and the "cmd" string from the job's data map, for subscribers to
 * handle.
 */
package com.zr.webview.util;

import com.zr.webview.model.eventbus.PlanActivityEvent;

import de.greenrobot.event.EventBus;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CronRebootJob implements Job {
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        String jobName = context.getJobDetail().getKey().getName();

        String jobCmd = context.getJobDetail().getJobDataMap().getString("cmd");
        EventBus.getDefault().post(new PlanActivityEvent(CommUtils.Socket_Flag_Reboot, jobCmd));

    }


}

package com.zr.webview.util;

import com.zr.webview.model.eventbus.PlanActivityEvent;

import de.greenrobot.event.EventBus;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;

/**
 * The job of a control plan (MainActivity.playerControlPlan): at each cron time it hands the
 * plan's cmd, value and id to MainActivity, which runs the command.
 */
public class ControlCronJob implements Job {
    @Override
    public void execute(JobExecutionContext context) {
        JobDataMap map = context.getJobDetail().getJobDataMap();
        EventBus.getDefault().post(new PlanActivityEvent(CommUtils.Socket_Flag_NewControl, map.getString("value"),
                map.getString("cmd"), map.getString("id"), map.getString("startTime"), map.getString("endTime")));
    }
}

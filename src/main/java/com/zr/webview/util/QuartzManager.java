package com.zr.webview.util;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import java.util.Map;

/**
 * Cron jobs of the control plans on one Quartz scheduler; after shutdownJobs the next addJob
 * gets a fresh scheduler from the factory.
 */
public class QuartzManager {
    private static final SchedulerFactory schedulerFactory = new StdSchedulerFactory();
    private static final String JOB_GROUP_NAME = "JOB_GROUP";
    private static final String TRIGGER_GROUP_NAME = "TRIGGER_GROUP";

    /** Runs the Job class named jobClassName at every time of cron; param is its JobDataMap. */
    @SuppressWarnings("unchecked")
    public static void addJob(String jobName, String jobClassName, String cron, Map<String, String> param) {
        try {
            Scheduler scheduler = schedulerFactory.getScheduler();
            Class<? extends Job> jobClass = (Class<? extends Job>) Class.forName(jobClassName);
            scheduler.scheduleJob(
                    JobBuilder.newJob(jobClass).withIdentity(jobName, JOB_GROUP_NAME).usingJobData(new JobDataMap(param)).build(),
                    TriggerBuilder.newTrigger().withIdentity(jobName, TRIGGER_GROUP_NAME)
                            .withSchedule(CronScheduleBuilder.cronSchedule(cron)).build());
            if (!scheduler.isStarted()) {
                scheduler.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeJob(String jobName) {
        try {
            Scheduler scheduler = schedulerFactory.getScheduler();
            scheduler.unscheduleJob(TriggerKey.triggerKey(jobName, TRIGGER_GROUP_NAME));
            scheduler.deleteJob(JobKey.jobKey(jobName, JOB_GROUP_NAME));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stops the scheduler and drops every job. */
    public static void shutdownJobs() {
        try {
            Scheduler scheduler = schedulerFactory.getScheduler();
            if (!scheduler.isShutdown()) {
                scheduler.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

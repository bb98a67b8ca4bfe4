package de.seldadex.xmlpipe.wicket.progressbar.spring;

import de.seldadex.xmlpipe.wicket.progressbar.Progression;

import java.util.List;

/**
 * <p>
 * Interface definition for the service responsible for handling the status of scheduled tasks.
 * </p>
 *
 */
public interface ITaskService {

    /**
     * <p>
     * Schedules the given task for execution, the return value is the identifier for the task.
     * This identifier allows to track the execution state of this task.
     * </p>
     * 
     * @param task the task to schedule
     * @return the unique identifier of the task
     */
    public Long schedule(Task task);

    /**
     * <p>
     * Tells the task scheduler to start the execution of the given task id.
     * </p>
     * 
     * @param taskId the task unique identifier of the task to start
     */
    public void start(Long taskId);

    /**
     * <p>
     * Tells the task scheduler to finish the execution of the given task id.
     * </p>
     * 
     * @param taskId the task unique identifier of the task to finish
     */
    public void finish(Long taskId);

    /**
     * <p>
     * Tells the task scheduler to cancel the execution of the given task id.
     * </p>
     * 
     * @param taskId the task unique identifier of the task to cancel
     */
    public void cancel(Long taskId);

    /**
     * <p>
     * Schedules the given task AND starts its execution, the return value is the identifier for the task.
     * This identifier allows to track the execution state of this task.
     * </p>
     * 
     * @param task the task to schedule
     * @return the unique identifier of the task
     */
    public Long scheduleAndStart(Task task);

    /**
     * <p>
     * Returns the current progress of the given task with the passed unique id.
     * </p>
     * 
     * @param uid the unique id of the task to return the state for
     * @return the {@link Progression} the current execution state of the task with the given uid
     */
    public Progression getProgression(Long uid);

    /**
     * <p>
     * Returns the list of messages collected during task progress.
     * </p>
     * 
     * @param uid the unique id of the task
     */
    public List<Task.Message> getMessages(Long uid);

}

/*
 * JPA entity for a GLOBAL_TASK row that records, per task id, which messenger executes that task.
 * Both columns are nullable Integers and the id has no generator, so callers assign it.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

/**
 * Global scheduled task, identified by its `id` in table `GLOBAL_TASK`.
 */
@Entity
@Table(name = "GLOBAL_TASK")
public class GlobalTask implements Serializable {

    private static final long serialVersionUID = -985620285544001583L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * A null value means no executing messenger is recorded for the task.
     */
    @Column(name = "EXECUTING_MESSENGER_ID")
    private Integer executingMessengerId;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Messenger ID of the messenger executing this task.
     */

    public Integer getExecutingMessengerId() {
        return this.executingMessengerId;
    }

    public void setExecutingMessengerId(Integer executingMessengerId) {
        this.executingMessengerId = executingMessengerId;
    }
}

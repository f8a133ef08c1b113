package com.veldetia.cs.alarm;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base class for alarm handler classes.
 */
public abstract class AlarmHandlerBase {
    /**
     * Shares the package logger name with the helper and holder, so one logging setting covers all
     * of them.
     */
    protected Logger logger = Logger.getLogger("com.veldetia.cs.alarm");

    /**
     * Protocol identifier used for creating unique key for the alarm handler in the
     * alarm handler manager. Used by the manager for creating the ids.
     * For example, a handler with protocol "file" would get the handler ids
     * "file_1", "file_2" and so on.
     */
    protected String protocol;

    /**
     * Handler id is defined by the handler manager and should always be unique
     * to each alarm handler. The id is made up of protocol and a sequence number.
     */
    private String handlerId;

    /**
     * False by default, so the manager never stores ids or calls clearAlarm() for a handler unless
     * it turns this on.
     */
    private boolean clearSupport = false;

    /**
     * Has effect only together with clearSupport; the manager stores ids only when both are true.
     */
    private boolean storeUncleared = false;

    /*
     * All concrete alarm handlers must have a public constructor,
     * which gets no parameters.
     */

    /**
     * Concrete alarm handlers implement this method to initialise themselves.
     * Handlers can throw an exception if they cannot initialise properly.
     * For example the connection to the alarm server cannot be established.
     */
    public abstract void initialise(Properties properties) throws AlarmException;

    /**
     * The concrete alarm handler implements this method to send an alarm to
     * the alarm implementation.
     * 
     * @param alarm The alarm event that should be sent to the concrete
     *              alarm handler implementation (i.e. alarm daemon). Although
     *              implementations may choose to support only certain
     *              attributes of the alarm event, they must not modify
     *              the AlarmEvent instance passed to this method.
     * @return Returns ID of the sent alarm (id will be used for clearing alarms).
     *         Returns null if the alarm handler does not support clearing of
     *         alarms.
     * @throws AlarmSendFailure Thrown if the alarm cannot be sent to the 
     *                          alarm handler (i.e. alarm server).
     */
    public abstract String sendAlarm(AlarmEvent alarm) throws AlarmSendFailure;

    /**
     * Alarm handler implementing handlers must implement this method only if
     * they support the clearing of alarms. The method should remove
     * the alarm from the alarm handler.
     *
     * @param  alarmId id of the alarm to be cleared, as returned by sendAlarm()
     * @throws ClearAlarmNotSupported thrown if the handler does not support
     *                                clearing of alarms
     */
    public void clearAlarm(String alarmId) throws ClearAlarmNotSupported {
	// The default refuses, so a handler that enables clear support has to override this method as
	// well.
	throw new ClearAlarmNotSupported("Alarm handler does not support "
                                                   + "clearing of alarms.");
    }

    /**
     * Alarm handler implementing handlers must implement this method only if
     * they support the clearing of all alarms. The method should remove
     * all the alarm from the alarm handler.
     *
     * @throws ClearAlarmNotSupported thrown if the handler does not support
     *                                clearing of alarms
     */
    public void clearAllAlarms() throws ClearAlarmNotSupported {
        throw new ClearAlarmNotSupported("Alarm handler does not support "
                                                   + "clearing of alarms.");
    }

    /**
     * Sets the handler id.
     * Handler id is defined by the handler manager, which calls this
     * method when the handler is added.
     *
     * @param handlerId Handler id used for internal purposes.
     */
    public final void setHandlerId(String handlerId) {
	// Final so a subclass cannot change the id the manager uses as the key for its stored alarm
	// ids.
	this.handlerId = handlerId;
    }

    /**
     * Returns handler id
     *
     * @return handler id
     */
    public final String getHandlerId() {
	return this.handlerId;
    }

    /**
     * Sets whether the ids of the alarms sent to this handler should be
     * stored in the manager, so that they can later be cleared using the
     * clearAlarm() -function. The ids are stored only if the handler
     * also supports clearing of alarms.
     *
     * @param store true if the handler must store alarms, 
     *              false if it need not store them
     */
    public final void storeUnclearedAlarms(boolean store) { 
         this.storeUncleared = store; 
    }

    /**
     * Set if the clearing of alarms, i.e. the clearAlarm() -function 
     * is supported by the specific handler implementation. Note that if
     * this is set to false (which is the default), the clearAlarm() won't
     * ever get called by the manager.
     *
     * @param isSupported true if the alarm handler supports clearing, 
     *                    false if it does not
     */
    public final void setClearSupport(boolean isSupported) {
        this.clearSupport = isSupported;
    }
    
    /**
     * Checks if the specific handler implementation supports the
     * clearAlarm -function.
     * 
     * @return true if clearing is supported, and false if not
     */
    public final boolean isClearSupported() {
        return clearSupport;
    }

    /**
     * Checks if the ids of the sent alarms should be stored in the manager.
     *
     * @return true if the alarms should be stored, and false if not
     */
    public final boolean storeUnclearedAlarms() {
         return storeUncleared;
    }

    /**
     * Get handler's protocol
     *
     * @return protocol
     */
    public final String getProtocol() {
	return protocol;
    }

}

package com.hihonor.rcs.utils.logger;

/**
 * Output target for Logger. Every appender set through Logger.setAppenders receives each trace
 * that passes the level filter.
 */
public abstract class Appender {

    /**
     * Print a trace.
     *
     * @param mod   Module
     * @param level Level
     * @param log   Log
     */
    public abstract void printTrace(String mod, int level, String log);

}

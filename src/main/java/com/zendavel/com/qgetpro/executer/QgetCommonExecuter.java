/*
 * Holds one shared cached thread pool, held in a public static field.
 */
package com.zendavel.com.qgetpro.executer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QgetCommonExecuter {
    public static ExecutorService FULL_TASK_EXECUTER = Executors.newCachedThreadPool();
}

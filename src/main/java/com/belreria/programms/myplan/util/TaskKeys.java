/*
 * Builds keys by prefixing a topic with the package name, so all tasks of one theme share a key.
 */
package com.belreria.programms.myplan.util;

import com.belreria.programms.myplan.App;
import com.belreria.programms.myplan.model.Task;

public class TaskKeys {

    public static String keyFor(String topic) {
        return App.getInstance().getPackageName() + "." + topic;
    }

    public static String keyFor(Task task) {
        return keyFor(task.getTheme());
    }
}

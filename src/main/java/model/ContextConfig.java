/*
 * Holds a context, a name and a size, fixed at construction and read within package model.
 */
package model;

import android.content.Context;

public class ContextConfig {
    final Context context;
    final String name;
    final int size;

    public ContextConfig(Context context, String name, int size) {
        this.context = context;
        this.name = name;
        this.size = size;
    }
}

// Stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM over SQLite), which no registry here
// serves: the members the app calls, storing and reading its records through Android's SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

/** What FlowManager.init needs: the application's context, where the databases are kept. */
public final class FlowConfig {
    final Context context;

    private FlowConfig(Context context) {
        this.context = context;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public FlowConfig build() {
            return new FlowConfig(context);
        }
    }
}

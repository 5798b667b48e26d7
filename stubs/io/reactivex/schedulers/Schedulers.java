// Stand-in for RxJava 2's io.reactivex.schedulers.Schedulers (served, rxjava 2.2.21), replacing the
// jar's class so that it can carry the obscured static EditProfileFragment calls, `Schedulers.a()`
// (the scheduler its image compression is subscribed on: background I/O work, like the other
// compressAsync callers' j.b.q.a.a()). This class is compiled from stubs/ into target/classes,
// which comes before the jar on the compile and run classpaths, so it is the one RxJava's own
// operators reach as well: it keeps every public static of the served class (computation, io,
// trampoline, newThread, single, from, shutdown, start) and hands each on to RxJava's public
// scheduler classes (io.reactivex.internal.schedulers) and its RxJavaPlugins hooks.
package io.reactivex.schedulers;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.ExecutorScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Schedulers {

    private Schedulers() {
    }

    // Each shared scheduler is made on first use (a holder class is initialised when first read),
    // through the plugins' init hook so that a test or the app can put its own in its place.

    private static final class Background {
        static final Scheduler SHARED = RxJavaPlugins.initIoScheduler(new Callable<Scheduler>() {
            @Override
            public Scheduler call() {
                return new IoScheduler();
            }
        });
    }

    private static final class Cpu {
        static final Scheduler SHARED = RxJavaPlugins.initComputationScheduler(new Callable<Scheduler>() {
            @Override
            public Scheduler call() {
                return new ComputationScheduler();
            }
        });
    }

    private static final class OwnThread {
        static final Scheduler SHARED = RxJavaPlugins.initNewThreadScheduler(new Callable<Scheduler>() {
            @Override
            public Scheduler call() {
                return new NewThreadScheduler();
            }
        });
    }

    private static final class OneThread {
        static final Scheduler SHARED = RxJavaPlugins.initSingleScheduler(new Callable<Scheduler>() {
            @Override
            public Scheduler call() {
                return new SingleScheduler();
            }
        });
    }

    /** The scheduler EditProfileFragment compresses the picked image on: background I/O work. */
    public static Scheduler a() {
        return io();
    }

    /** Pooled threads for blocking I/O; the pool grows as needed and reuses idle threads. */
    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(Background.SHARED);
    }

    /** A fixed pool, one thread per CPU core, for computational work. */
    public static Scheduler computation() {
        return RxJavaPlugins.onComputationScheduler(Cpu.SHARED);
    }

    /** A new thread for each unit of work. */
    public static Scheduler newThread() {
        return RxJavaPlugins.onNewThreadScheduler(OwnThread.SHARED);
    }

    /** One shared thread that runs its work strictly in order. */
    public static Scheduler single() {
        return RxJavaPlugins.onSingleScheduler(OneThread.SHARED);
    }

    /** Work queued on the calling thread and run after the current unit of work ends. */
    public static Scheduler trampoline() {
        return TrampolineScheduler.instance();
    }

    /** Work handed to the given executor; a disposed task's thread is not interrupted. */
    public static Scheduler from(Executor executor) {
        return from(executor, false);
    }

    /** Work handed to the given executor; interruptibleWorker: disposing interrupts the task. */
    public static Scheduler from(Executor executor, boolean interruptibleWorker) {
        return new ExecutorScheduler(executor, interruptibleWorker);
    }

    /** Stops this class's own schedulers' threads (and RxJava's pool purging) until start(). */
    public static void shutdown() {
        Cpu.SHARED.shutdown();
        Background.SHARED.shutdown();
        OwnThread.SHARED.shutdown();
        OneThread.SHARED.shutdown();
        TrampolineScheduler.instance().shutdown();
        SchedulerPoolFactory.shutdown();
    }

    /** Starts the shared schedulers again after shutdown(). */
    public static void start() {
        Cpu.SHARED.start();
        Background.SHARED.start();
        OwnThread.SHARED.start();
        OneThread.SHARED.start();
        TrampolineScheduler.instance().start();
        SchedulerPoolFactory.start();
    }
}

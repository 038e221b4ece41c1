package io.reactivex;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.schedulers.NewThreadWorker;

public abstract class Scheduler {
    static {
        TimeUnit.MINUTES.toNanos(
                Long.getLong("rx2.scheduler.drift-tolerance", 15L));
    }

    public Scheduler() {
    }

    public abstract Worker createWorker();


    public Disposable scheduleDirect(Runnable run,
                                     long delay, TimeUnit unit) {
        Worker w = createWorker();

        ScheduledRunnable sr = new ScheduledRunnable(run, w);

        w.schedule(sr, delay, unit);

        return sr;
    }

    public abstract static class Worker implements Disposable {

        public Disposable schedule(Runnable run) {
            return schedule(run, 0L, TimeUnit.NANOSECONDS);
        }

        public abstract Disposable schedule(Runnable run, long delay, TimeUnit unit);

        public long now(TimeUnit unit) {
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }
    }

    public static final class ScheduledRunnable
            implements Disposable, Runnable {
        public final Runnable runnable;
        public final Worker worker;
        public Thread runner;

        public ScheduledRunnable(Runnable run, Worker worker) {
            this.runnable = run;
            this.worker = worker;
        }

        @Override
        public void run() {
            runner = Thread.currentThread();
            try {
                runnable.run();
            } finally {
                dispose();
                runner = null;
            }
        }

        @Override
        public void dispose() {
            // disposing from the running thread shuts the executor down directly
            if (runner == Thread.currentThread() && worker instanceof NewThreadWorker) {
                NewThreadWorker w = (NewThreadWorker) worker;
                if (!w.disposed) {
                    w.disposed = true;
                    w.executor.shutdown();
                }
            } else {
                worker.dispose();
            }
        }
    }
}

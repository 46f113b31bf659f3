package app.scheduler;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import o1.h_2;
import o1.i_2;

/**
 * Pools of ten input tasks and two output buffers bound the work in flight. e() returns null when
 * no task is free, and d() returns null when no buffer is free.
 */
abstract class PacketScheduler implements o1.e_2 {
    private Task current;
    private long now;
    private long nextOrder;
    private final ArrayDeque<Task> freeTasks = new ArrayDeque<>();
    private final ArrayDeque<i_2> freeBuffers = new ArrayDeque<>();
    private final PriorityQueue<Task> queue = new PriorityQueue<>();

    @Override
    public void a() {
    }

    public PacketScheduler() {
        for (int index = 0; index < 10; index++) {
            this.freeTasks.add(new Task());
        }
        for (int index = 0; index < 2; index++) {
            this.freeBuffers.add(new Buffer());
        }
    }

    @Override
    public void flush() {
        // Resets the order counter and the clock, then returns every queued task and any open
        // input task to the pool.
        this.nextOrder = 0L;
        this.now = 0L;
        while (!this.queue.isEmpty()) {
            recycleTask(this.queue.poll());
        }
        Task task = this.current;
        if (task != null) {
            recycleTask(task);
            this.current = null;
        }
    }

    @Override
    public void b(long time) {
        this.now = time;
    }

    @Override
    public h_2 e() {
        // Only one input task may be held at a time. It has to be handed back through c() before
        // e() is called again.
        z1.a_2.f(this.current == null);
        if (this.freeTasks.isEmpty()) {
            return null;
        }
        Task task = this.freeTasks.pollFirst();
        this.current = task;
        return task;
    }

    // Returns the next output for a queued task whose time has been reached, or null.
    @Override
    public i_2 d() {
        if (this.freeBuffers.isEmpty()) {
            return null;
        }
        while (!this.queue.isEmpty() && this.queue.peek().g <= this.now) {
            Task task = this.queue.poll();
            i_2 output;
            // A task flagged by q() yields a buffer marked with 4 and is never passed to
            // prepareTask.
            if (task.q()) {
                output = this.freeBuffers.pollFirst();
                output.l(4);
            } else {
                prepareTask(task);
                // When the subclass is not ready, or the task reports p() after createFormat(),
                // the task is dropped and the loop tries the next due task.
                if (!isReady()) {
                    recycleTask(task);
                    continue;
                }
                o1.d_2 format = createFormat();
                if (task.p()) {
                    recycleTask(task);
                    continue;
                }
                output = this.freeBuffers.pollFirst();
                output.u(task.g, format, Long.MAX_VALUE);
            }
            // The task goes back to the pool even on success; only the buffer leaves this class.
            recycleTask(task);
            return output;
        }
        return null;
    }

    @Override
    public void c(h_2 input) {
        // The input has to be the task returned by the last e() call.
        z1.a_2.a(input == this.current);
        Task task = this.current;
        // Tasks reporting p() are returned to the pool and never queued.
        if (task.p()) {
            recycleTask(task);
        } else {
            Task queued = this.current;
            // The increasing sortOrder keeps tasks with equal times in submission order.
            long order = this.nextOrder;
            this.nextOrder = 1 + order;
            queued.sortOrder = order;
            this.queue.add(queued);
        }
        this.current = null;
    }

    protected abstract o1.d_2 createFormat();

    protected abstract boolean isReady();

    protected abstract void prepareTask(h_2 input);

    private void recycleTask(Task task) {
        // m() resets the task before reuse.
        task.m();
        this.freeTasks.add(task);
    }

    protected void recycleBuffer(i_2 output) {
        output.m();
        this.freeBuffers.add(output);
    }

    private final class Buffer extends i_2 {
        @Override
        public final void t() {
            // Releasing a buffer puts it back into the free pool, which lets d() produce output
            // again.
            PacketScheduler.this.recycleBuffer(this);
        }
    }

    private static final class Task extends h_2 implements Comparable<Task> {
        private long sortOrder;

        // Flagged tasks sort last; otherwise by time, then by queue order.
        @Override
        public int compareTo(Task task) {
            boolean thisFlag = q();
            boolean otherFlag = task.q();
            int result = 1;
            if (thisFlag != otherFlag) {
                return q() ? 1 : -1;
            }
            long diff = this.g - task.g;
            if (diff == 0) {
                long orderDiff = this.sortOrder - task.sortOrder;
                if (orderDiff == 0) {
                    return 0;
                }
                if (orderDiff <= 0) {
                    result = -1;
                }
                return result;
            }
            if (diff <= 0) {
                result = -1;
            }
            return result;
        }
    }
}

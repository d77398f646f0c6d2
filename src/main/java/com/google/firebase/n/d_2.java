package com.google.firebase.n;

import android.content.Context;

import com.google.firebase.components.q;
import com.google.firebase.components.w;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Default implementation that asks the heart beat storage which heart beats are due.
 */
public class d_2 implements f {

  /**
   * The storage comes from g.a(applicationContext) only when w runs the lambda, not in this
   * constructor body.
   */
  d_2(Context applicationContext, Set<e> consumers) {
    this(
        new w(
            () -> g.a(applicationContext)),
        consumers,
        new ThreadPoolExecutor(
            /* corePoolSize= */ 0,
            /* maximumPoolSize= */ 1,
            /* keepAliveTime= */ 30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            c));
  }

  /**
   * A fixed thread name makes this executor's worker easy to identify in thread dumps.
   */
  private static final ThreadFactory c =
      runnable -> new Thread(runnable, "heartbeat-information-executor");

  private final Executor b;
  private com.google.firebase.o.b_2<g> a;

  d_2(
      com.google.firebase.o.b_2<g> storageProvider,
      Set<e> consumers,
      Executor executor) {
    this.a = storageProvider;
    this.b = executor;
  }

  /** Creates the component for this class. */
  public static com.google.firebase.components.d_2<f> b() {
    // The factory lambda fetches exactly what the q.i and q.j declarations above registered,
    // Context and the e set.
    return com.google.firebase.components.d_2.a(f.class)
        .b(q.i(Context.class))
        .b(q.j(e.class))
        .e(container -> new d_2(container.a(Context.class), container.b(e.class)))
        .c();
  }

  @Override
  public f.a_2 a(String currentTimestamp) {
    // Both checks share one clock reading, so they judge the same instant.
    long millis = System.currentTimeMillis();
    boolean shouldSendSdkHeartBeat =
        a.get().d(currentTimestamp, millis);
    // The global check always runs, even when the SDK check is already true.
    boolean shouldSendGlobalHeartBeat = a.get().c(millis);
    // COMBINED must be tested first, otherwise the single-kind branches below would catch that
    // case. For example, SDK true and global false gives SDK.
    if (shouldSendSdkHeartBeat && shouldSendGlobalHeartBeat) {
      return f.a_2.COMBINED;
    } else if (shouldSendGlobalHeartBeat) {
      return f.a_2.GLOBAL;
    } else if (shouldSendSdkHeartBeat) {
      return f.a_2.SDK;
    }
    return f.a_2.NONE;
  }
}

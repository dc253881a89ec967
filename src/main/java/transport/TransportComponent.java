/*
 * Hand-built dependency graph for the transport runtime. initialize creates each provider from the
 * context and the providers made before it, ending with the TransportRuntime provider, and the two
 * getters read the event store and the runtime from these providers. Instances come only from
 * ComponentBuilder, which takes the context first and passes it through i8.d_2 before
 * constructing.
 */
package transport;

import android.content.Context;

import java.util.concurrent.Executor;

import n8.w_2;
import n8.x_2;

import o8.m0_2;
import o8.n0_2;
import o8.u0_2;

final class TransportComponent extends TransportComponentBase {
  private wf.a_2<Executor> executorProvider;
  private wf.a_2<Context> contextProvider;
  private wf.a_2 contextFactoryProvider;
  private wf.a_2 backendRegistryProvider;
  private wf.a_2 storeHelperProvider;
  private wf.a_2<String> storeNameProvider;
  private wf.a_2<m0_2> eventStoreProvider;
  private wf.a_2<n8.f_2> configProvider;
  private wf.a_2<x_2> workSchedulerProvider;
  private wf.a_2<m8.c_2> schedulerProvider;
  private wf.a_2<n8.r_2> uploaderProvider;
  private wf.a_2<n8.v_2> initializerProvider;
  private wf.a_2<TransportRuntime> transportRuntimeProvider;

  private TransportComponent(Context context) {
    initialize(context);
  }

  public static TransportComponentBase.Builder builder() {
    return new ComponentBuilder();
  }

  /**
   * Order matters: each assignment reads providers set on earlier lines, so moving one below a
   * provider that uses it would pass a null field.
   */
  private void initialize(Context context) {
    this.executorProvider = i8.a_2.a(BackgroundExecutorProvider.create());
    this.contextProvider = i8.c_2.a(context);
    this.contextFactoryProvider = h8.j_2.a(this.contextProvider, q8.c_2.a(), q8.d_2.a());
    // The factory is passed directly as an argument to the backend registry, so the provider field
    // must hold an h8.j_2.
    h8.j_2 contextFactory = (h8.j_2) this.contextFactoryProvider;
    this.backendRegistryProvider = i8.a_2.a(h8.l_2.a(this.contextProvider, contextFactory));
    this.storeHelperProvider = u0_2.a(this.contextProvider, o8.g_2.a(), o8.i_2.a());
    this.storeNameProvider = i8.a_2.a(o8.h_2.a(this.contextProvider));
    // The event store provider is reused for several arguments of the scheduler, uploader and
    // initializer providers, cast to the raw provider type each time.
    this.eventStoreProvider = i8.a_2.a(n0_2.a(q8.c_2.a(), q8.d_2.a(), o8.j_2.a(),
        this.storeHelperProvider, this.storeNameProvider));
    this.configProvider = m8.g_2.b(q8.c_2.a());
    m8.g_2 configFactory = (m8.g_2) this.configProvider;
    this.workSchedulerProvider = m8.i_2.a(this.contextProvider, (wf.a_2) this.eventStoreProvider,
        configFactory, q8.d_2.a());
    m8.i_2 workSchedulerFactory = (m8.i_2) this.workSchedulerProvider;
    this.schedulerProvider = m8.d_2.a(this.executorProvider, this.backendRegistryProvider,
        workSchedulerFactory, (wf.a_2) this.eventStoreProvider, (wf.a_2) this.eventStoreProvider);
    this.uploaderProvider = n8.s_2.a(this.contextProvider, this.backendRegistryProvider,
        (wf.a_2) this.eventStoreProvider, this.workSchedulerProvider, this.executorProvider,
        (wf.a_2) this.eventStoreProvider, q8.c_2.a(), q8.d_2.a(), (wf.a_2) this.eventStoreProvider);
    this.initializerProvider = w_2.a(this.executorProvider, (wf.a_2) this.eventStoreProvider,
        this.workSchedulerProvider, (wf.a_2) this.eventStoreProvider);
    // The runtime provider comes last because it consumes the scheduler, uploader and initializer
    // providers.
    this.transportRuntimeProvider = i8.a_2.a(TransportRuntimeFactory.create(q8.c_2.a(), q8.d_2.a(),
        (wf.a_2) this.schedulerProvider, this.uploaderProvider, this.initializerProvider));
  }

  @Override
  o8.d_2 getEventStore() {
    return eventStoreProvider.get();
  }

  @Override
  TransportRuntime getTransportRuntime() {
    return transportRuntimeProvider.get();
  }

  private static final class ComponentBuilder implements TransportComponentBase.Builder {
    private Context context;

    @Override
    public TransportComponentBase build() {
      // setContext must run before build, which passes the stored context and its class to
      // i8.d_2.a before creating the component.
      i8.d_2.a(context, Context.class);
      return new TransportComponent(context);
    }

    @Override
    public ComponentBuilder setContext(Context context) {
      this.context = i8.d_2.b(context);
      return this;
    }
  }
}

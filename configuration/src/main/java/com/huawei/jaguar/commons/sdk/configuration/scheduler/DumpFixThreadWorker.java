package com.huawei.jaguar.commons.sdk.configuration.scheduler;

import com.huawei.jaguar.commons.sdk.configuration.dump.impl.DefaultZKNodeFileDumper;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.factory.impl.DefaultZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClientConnectionListener;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKNodeDumpFileUpdateListener;
import com.huawei.jaguar.commons.sdk.configuration.utils.NamedThreadFactory;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;
import com.huawei.jaguar.commons.sdk.utils.concurrent.CommonsExecutors;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.curator.framework.state.ConnectionState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时将ZK中的节点数据dump到本地文件；
 * 连接建立后注册节点监听，当zk发生数据变更时更新持久化文件
 */
public class DumpFixThreadWorker {
  private static Logger logger = LoggerFactory.getLogger(DumpFixThreadWorker.class);

  /**
   * whether the dump worker has started
   */
  private static volatile boolean hasStarted = false;

  /**
   * whether initStartDumpWorker has been called
   */
  private static AtomicBoolean hasInited = new AtomicBoolean(false);

  /**
   * 同步对象
   */
  private static final Object synObj = new Object();

  /**
   * executor service
   */
  private static ScheduledExecutorService executorService =
          CommonsExecutors
                  .newScheduledThreadPool("Common_DumpFix_ThreadPool", 1, new NamedThreadFactory("dumperThread", false));

  /**
   * 启动持久化线程
   * @param dumpers
   */
  public synchronized static void startDumpWorker(List<Dumper> dumpers) {
    // hasStarted makes this run once until shutdownDumpWorker clears it, so a second call with
    // different dumpers is ignored.
    if (!hasStarted) {
      // After shutdownDumpWorker the pool is gone, so a new one is made.
      if (executorService == null) {
        executorService = CommonsExecutors
                .newScheduledThreadPool("Common_DumpFix_ThreadPool", 1, new NamedThreadFactory("dumperThread", false));
      }
      for (Dumper dumper : dumpers) {
        // Each dumper gets its own task on the single-threaded pool, so dumps never overlap. The
        // first run is 120 seconds after scheduling, and each later run starts dumpFixedSeconds
        // after the previous one ends. A delay of zero or less makes scheduleWithFixedDelay throw
        // IllegalArgumentException.
        executorService.scheduleWithFixedDelay(new Runnable() {
          @Override
          public void run() {
            try {
              new DefaultZKNodeFileDumper(dumper.getConnectionName()).dump(dumper.getZkNodePaths());
            } catch (Throwable e) {
              // Throwable is caught because an exception escaping a fixed-delay task cancels all
              // of its later runs.
              logger.warn("dumpFile failed", e);
            }

          }
        }, 120, dumper.getDumpFixedSeconds(), TimeUnit.SECONDS);

        //加载时注册持久化文件更新事件具体监听器类
        registerDumpFileUpdateListener(dumper.getConnectionName(), dumper.getZkNodePaths());
      }

      // This is set only after every dumper is scheduled and its listener registered.
      hasStarted = true;
    }

  }

  /**
   * 注册持久化文件更新事件具体监听器类
   * @param connectionName
   * @param zkNodePaths
   */
  private static void registerDumpFileUpdateListener(String connectionName, String[] zkNodePaths) {
    DefaultZKClientFactory defaultZKClientFactory;
    defaultZKClientFactory = new DefaultZKClientFactory();
    // The client is fetched asynchronously. Node listeners are attached by DumpFileUpdateListener
    // on each CONNECTED or RECONNECTED event, so they are attached again after every reconnect.
    defaultZKClientFactory.fetchZKClusterClientAsyn(connectionName, new DumpFileUpdateListener(zkNodePaths));
  }

  /**
   * zk连接关闭和建立监听类，当连接建立后注册此路径的监听
   * 数据持久化进行中添加的监听，当zk发生数据变更时触发持久化更新内存数据
   * 
   */
  public static class DumpFileUpdateListener implements ZKClientConnectionListener {

    /**
     * 监听的节点路径
     */
    private String[] paths;

    /**
     * 构造函数
     * @param zkNodePaths
     */
    public DumpFileUpdateListener(String[] zkNodePaths) {
      this.paths = zkNodePaths;
    }

    /**
     * 连接状态变化时触发的操作
     */
    @Override
    public void stateChanged(ZKClusterClient client, ConnectionState newState) {
      // synObj is one static lock, so registrations from all connections' listeners run one at a
      // time.
      synchronized (synObj) {
        //当连接建立后注册此路径的监听
        if ((ConnectionState.RECONNECTED == newState) || (ConnectionState.CONNECTED == newState)) {

          //数据持久化进行中添加的监听，当zk发生数据变更时触发持久化更新内存数据
          for (String acceptPath : paths) {
            // One listener is created per path, and each one is given the whole path array.
            client.registerListener(acceptPath, new ZKNodeDumpFileUpdateListener(paths),
                    new ZKNodeEventType[]{ZKNodeEventType.ALL});
          }
        }
      }
    }

  }

  /**
   * shutting down
   */
  public synchronized static void shutdownDumpWorker() {
    try {
      // shutdown() stops further scheduled runs and does not wait for a run already in progress.
      executorService.shutdown();
      hasStarted = false;
      executorService = null;
    } catch (Exception e) {
      logger.warn("shutdown DumpWorker failed", e);
    }

  }

  /**
   * 初始化并启动持久化线程
   * 
   * @param connectionName
   * @param dumpFixedSeconds
   * @param zkNodePaths
   */
  public synchronized static void initStartDumpWorker(final String connectionName, final long dumpFixedSeconds,
          final String... zkNodePaths) {
    // compareAndSet lets this body run at most once per JVM. hasInited is never reset, not even by
    // shutdownDumpWorker.
    if (hasInited.compareAndSet(false, true)) {
      // The pool in use is kept, so tasks startDumpWorker scheduled on it stop with it at
      // shutdownDumpWorker. A new one is made only after a shutdown.
      if (executorService == null) {
        executorService = CommonsExecutors.newScheduledThreadPool("Common_StartDump_ThreadPool", 1);
      }

      //设置定时任务
      executorService.scheduleWithFixedDelay(new Runnable() {
        @Override
        public void run() {
          try {
            new DefaultZKNodeFileDumper(connectionName).dump(zkNodePaths);
          } catch (Throwable e) {
            logger.warn("dumpFile failed", e);
          }

        }
      }, 120, dumpFixedSeconds, TimeUnit.SECONDS);

      // Setting hasStarted here also makes a later startDumpWorker call do nothing.
      hasStarted = true;

      //加载时注册持久化文件更新事件具体监听器类
      registerDumpFileUpdateListener(connectionName, zkNodePaths);
    }

  }

  /**
   * 持久化类
   * 
   */
  public static class Dumper {
    /**
     * connection name
     */
    private String connectionName;

    /**
     * dump fixed seconds
     */
    private long dumpFixedSeconds;

    /**
     * zk node paths
     */
    private String[] zkNodePaths;

    /**
     * constructor with 3 parameters (带3个参数的构造器)
     * 
     * @param connectionName
     * @param dumpFixedSeconds
     * @param zkNodePaths
     */
    public Dumper(String connectionName, long dumpFixedSeconds, String[] zkNodePaths) {
      super();
      this.connectionName = connectionName;
      this.dumpFixedSeconds = dumpFixedSeconds;
      this.zkNodePaths = zkNodePaths;
    }

    /**
     * getter method
     * 
     * @see Dumper#connectionName
     * @return the connectionName
     */
    public String getConnectionName() {
      return connectionName;
    }

    /**
     * getter method
     * 
     * @see Dumper#dumpFixedSeconds
     * @return the dumpFixedSeconds
     */
    public long getDumpFixedSeconds() {
      return dumpFixedSeconds;
    }

    /**
     * getter method
     * 
     * @see Dumper#zkNodePaths
     * @return the zkNodePaths
     */
    public String[] getZkNodePaths() {
      // Returns the stored array itself, not a copy.
      return zkNodePaths;
    }

  }

}

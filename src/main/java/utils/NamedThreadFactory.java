package utils;

import java.util.concurrent.ThreadFactory;

/**
 * 创建命名线程的工厂类
 */
public class NamedThreadFactory implements ThreadFactory {

  private String name;
  private int counter;

  /**
   * 构造器
   *
   * @param name String 线程的名称
   */
  public NamedThreadFactory(String name) {
    this.name = name;
    counter = 1;
  }

  @Override
  public Thread newThread(Runnable r) {
    // Each thread from one factory gets the next number, from "_1" on.
    Thread thread = new Thread(r, name);
    thread.setName("ThreadFactoryBuilder_" + name + "_" + counter);
    counter++;
    return thread;
  }

}
